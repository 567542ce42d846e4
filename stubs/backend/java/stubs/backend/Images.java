/*
 * Stand-in part of stubs.backend (see Backend.java): the image work of the lending backend and of
 * the face service. Draws the captcha from its text and the Aadhaar photo from the holder's record;
 * finds a face-like region in an image sent (the largest skin-toned blob of face size and shape);
 * scores two faces by the correlation of small grey thumbnails of the tops of their face regions.
 */
package stubs.backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;
import javax.imageio.ImageIO;

final class Images {
    private Images() {
    }

    static String base64Png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The image in a base64 text (plain or wrapped, with or without a data: prefix), or null. */
    static BufferedImage decode(String base64) {
        if (base64 == null || base64.isBlank()) {
            return null;
        }
        String text = base64.contains(",") && base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text.replace('-', '+').replace('_', '/'))));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The captcha alphabet and its 5x7 dot-matrix glyphs: one base-32 digit a row, high bit left. */
    static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String[] GLYPHS = {
        "EHHVHHH", "UHHUHHU", "EHGGGHE", "UHHHHHU", "VGGUGGV", "VGGUGGG", "EHGNHHF", "HHHVHHH",
        "72222IC", "HIKOKIH", "GGGGGGV", "HRLLHHH", "HHPLJHH", "UHHUGGG", "EHHHLID", "UHHUKIH",
        "FGGE11U", "V444444", "HHHHHHE", "HHHHHA4", "HHHLLLA", "HHA4AHH", "HHA4444", "V1248GV",
        "EH1248V", "V2421HE", "26AIV22", "VGU11HE", "68GUHHE", "V124888", "EHHEHHE", "EHHF12C",
    };

    /** The captcha image: the text in tilted dot-matrix letters over noise lines (no fonts needed). */
    static BufferedImage captcha(String text, Random random) {
        BufferedImage image = new BufferedImage(180, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 238, 242));
        g.fillRect(0, 0, 180, 60);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(180), random.nextInt(60), random.nextInt(180), random.nextInt(60));
        }
        for (int i = 0; i < text.length(); i++) {
            String glyph = GLYPHS[CAPTCHA_CHARS.indexOf(text.charAt(i))];
            Graphics2D c = (Graphics2D) g.create();
            c.translate(24 + i * 33, 30 + random.nextInt(8) - 4);
            c.rotate((random.nextDouble() - 0.5) * 0.5);
            c.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(90)));
            for (int row = 0; row < 7; row++) {
                int bits = Character.digit(glyph.charAt(row), 32);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (16 >> col)) != 0) {
                        c.fillRect(-10 + col * 4, -14 + row * 4, 4, 4);
                    }
                }
            }
            c.dispose();
        }
        g.dispose();
        return image;
    }

    private static final Color[] SKIN = {new Color(255, 219, 172), new Color(224, 172, 105), new Color(198, 134, 66), new Color(141, 85, 36)};
    private static final Color[] SHIRT = {new Color(50, 80, 160), new Color(60, 120, 80), new Color(110, 110, 120), new Color(120, 40, 60)};

    private static final Color[] HAIR = {new Color(30, 22, 18), new Color(20, 20, 22), new Color(110, 110, 115)};

    /** The Aadhaar photo: a drawn head-and-shoulders portrait, varied by the holder's record. */
    static BufferedImage portrait(int seed) {
        Color skin = SKIN[seed % 4];
        int faceW = 96 + (seed >> 9) % 30;
        int faceH = 130 + (seed >> 12) % 25;
        int eyeY = 116 + (seed >> 15) % 16;
        int eye = 20 + (seed >> 6) % 10;
        BufferedImage image = new BufferedImage(240, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(200, 210, 225));
        g.fillRect(0, 0, 240, 300);
        g.setColor(SHIRT[(seed >> 2) % 4]);
        g.fillRoundRect(30, 240, 180, 120, 80, 80);
        g.setColor(skin);
        g.fillRect(100, 200, 40, 50);
        int hair = 18 + (seed >> 4) % 20;
        g.setColor(HAIR[(seed >> 18) % 3]);
        g.fillOval(120 - faceW / 2 - 3, 52 - hair / 2, faceW + 6, 80 + hair);
        g.setColor(skin);
        g.fillOval(120 - faceW / 2, 70, faceW, faceH);
        g.setColor(Color.WHITE);
        g.fillOval(120 - eye - 12, eyeY, 24, 12);
        g.fillOval(120 + eye - 12, eyeY, 24, 12);
        g.setColor(new Color(40, 30, 25));
        g.fillOval(120 - eye - 5, eyeY + 1, 10, 10);
        g.fillOval(120 + eye - 5, eyeY + 1, 10, 10);
        g.setStroke(new BasicStroke(4));
        g.drawLine(120 - eye - 14, eyeY - 11, 120 - eye + 12, eyeY - 13);
        g.drawLine(120 + eye - 12, eyeY - 13, 120 + eye + 14, eyeY - 11);
        g.setColor(skin.darker());
        g.drawLine(120, eyeY + 15, 114, eyeY + 40);
        g.setColor(new Color(170, 70, 70));
        int mouth = 36 + (seed >> 20) % 16;
        g.fillArc(120 - mouth / 2, eyeY + 45, mouth, 22, 180, 180);
        g.dispose();
        return image;
    }

    /** What the analysis of one image found. */
    static final class Face {
        boolean found;
        int faces;
        double x0, y0, x1, y1; // the largest face-like region, as fractions of the image
        double fill;
        double sharpness;
        double brightness;

        boolean aligned() {
            double cx = (x0 + x1) / 2;
            double cy = (y0 + y1) / 2;
            return found && Math.abs(cx - 0.5) < 0.2 && cy > 0.2 && cy < 0.75;
        }

        boolean blurry() {
            return sharpness < 12;
        }

        boolean lowLight() {
            return brightness < 50;
        }
    }

    static boolean skin(int rgb) {
        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;
        double y = 0.299 * r + 0.587 * g + 0.114 * b;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return y > 40 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    static BufferedImage scaled(BufferedImage src, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    static Face analyse(BufferedImage image) {
        Face face = new Face();
        double k = 96.0 / Math.max(image.getWidth(), image.getHeight());
        int w = Math.max(8, (int) Math.round(image.getWidth() * k));
        int h = Math.max(8, (int) Math.round(image.getHeight() * k));
        BufferedImage small = scaled(image, w, h);
        int[] grey = new int[w * h];
        boolean[] mask = new boolean[w * h];
        long sum = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = small.getRGB(x, y);
                grey[y * w + x] = (int) (0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255));
                sum += grey[y * w + x];
                mask[y * w + x] = skin(rgb);
            }
        }
        face.brightness = (double) sum / (w * h);
        double lap = 0;
        double lap2 = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                double l = grey[i - 1] + grey[i + 1] + grey[i - w] + grey[i + w] - 4.0 * grey[i];
                lap += l;
                lap2 += l * l;
            }
        }
        int n = (w - 2) * (h - 2);
        face.sharpness = Math.sqrt(Math.max(0, lap2 / n - (lap / n) * (lap / n)));
        // connected skin regions (4-neighbour flood fill)
        int[] label = new int[w * h];
        int[] stack = new int[w * h];
        int bestArea = 0;
        int[] areas = new int[w * h + 1];
        int labels = 0;
        int[][] boxes = new int[w * h + 1][];
        for (int start = 0; start < w * h; start++) {
            if (!mask[start] || label[start] != 0) {
                continue;
            }
            labels++;
            int top = 0;
            stack[top++] = start;
            label[start] = labels;
            int area = 0;
            int[] box = {w, h, -1, -1};
            while (top > 0) {
                int p = stack[--top];
                int px = p % w;
                int py = p / w;
                area++;
                box[0] = Math.min(box[0], px);
                box[1] = Math.min(box[1], py);
                box[2] = Math.max(box[2], px);
                box[3] = Math.max(box[3], py);
                int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && mask[q] && label[q] == 0) {
                        label[q] = labels;
                        stack[top++] = q;
                    }
                }
            }
            areas[labels] = area;
            boxes[labels] = box;
        }
        int best = 0;
        for (int l = 1; l <= labels; l++) {
            if (faceLike(areas[l], boxes[l], w, h)) {
                if (areas[l] > bestArea) {
                    bestArea = areas[l];
                    best = l;
                }
            }
        }
        if (best == 0) {
            return face;
        }
        for (int l = 1; l <= labels; l++) {
            if (faceLike(areas[l], boxes[l], w, h) && areas[l] * 5 >= bestArea * 2) {
                face.faces++;
            }
        }
        int[] box = boxes[best];
        face.found = true;
        face.x0 = (double) box[0] / w;
        face.y0 = (double) box[1] / h;
        face.x1 = (double) (box[2] + 1) / w;
        face.y1 = (double) (box[3] + 1) / h;
        face.fill = (double) bestArea / ((box[2] - box[0] + 1) * (box[3] - box[1] + 1));
        return face;
    }

    /** Face size (3-90 % of the image), face shape (width/height 0.45-1.6) and a solid blob (fill 40 %). */
    private static boolean faceLike(int area, int[] box, int w, int h) {
        int bw = box[2] - box[0] + 1;
        int bh = box[3] - box[1] + 1;
        double aspect = (double) bw / bh;
        return area >= 0.03 * w * h && area <= 0.9 * w * h && aspect >= 0.45 && aspect <= 1.6 && area >= 0.4 * bw * bh;
    }

    /**
     * The face to compare, in the image's own pixels {x0, y0, x1, y1}: the top of the face region,
     * as tall as it is wide, so that a neck, shoulders or clothes of skin tone below the face stay
     * out. Its edges are the skin rows found again at full size: one cell of the analysis grid is
     * too coarse to line up two pictures of a face. Rows with less skin than an eighth of the
     * region's width (stray pixels) do not count. The whole image when no face was found.
     */
    private static int[] faceWindow(BufferedImage image, Face face) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (!face.found) {
            return new int[] {0, 0, w, h};
        }
        int cell = (int) Math.ceil(Math.max(w, h) / 96.0);
        int left = Math.max(0, (int) (face.x0 * w) - cell);
        int right = Math.min(w, (int) Math.ceil(face.x1 * w) + cell);
        int bottom = Math.min(h, (int) Math.ceil(face.y1 * h) + cell);
        int x0 = w;
        int x1 = 0;
        int y0 = -1;
        for (int y = Math.max(0, (int) (face.y0 * h) - cell); y < bottom && (y0 < 0 || y - y0 < x1 - x0); y++) {
            int count = 0;
            int rowX0 = w;
            int rowX1 = 0;
            for (int x = left; x < right; x++) {
                if (skin(image.getRGB(x, y))) {
                    count++;
                    rowX0 = Math.min(rowX0, x);
                    rowX1 = x + 1;
                }
            }
            if (count * 8 >= right - left) {
                y0 = y0 < 0 ? y : y0;
                x0 = Math.min(x0, rowX0);
                x1 = Math.max(x1, rowX1);
            }
        }
        return y0 < 0 ? new int[] {0, 0, w, h} : new int[] {x0, y0, x1, Math.min(h, y0 + x1 - x0)};
    }

    /**
     * A 24x24 grey thumbnail of the face window, zero mean, unit length. Each cell is the mean of
     * the pixels it covers (a bilinear scale-down reads a few pixels a cell, which a shift of one
     * pixel changes).
     */
    private static double[] thumbnail(BufferedImage image, int[] win, int quarterTurns) {
        BufferedImage t = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.drawImage(image.getSubimage(win[0], win[1], win[2] - win[0], win[3] - win[1])
                .getScaledInstance(24, 24, Image.SCALE_AREA_AVERAGING), 0, 0, null);
        g.dispose();
        double[] v = new double[24 * 24];
        double mean = 0;
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                int sx = x;
                int sy = y;
                for (int r = 0; r < quarterTurns; r++) {
                    int tmp = sx;
                    sx = 23 - sy;
                    sy = tmp;
                }
                int rgb = t.getRGB(sx, sy);
                v[y * 24 + x] = 0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255);
                mean += v[y * 24 + x] / v.length;
            }
        }
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < v.length; i++) {
            v[i] = norm == 0 ? 0 : v[i] / norm;
        }
        return v;
    }

    /** The mean colour of the face window. */
    private static double[] colour(BufferedImage image, int[] r) {
        double[] sum = new double[3];
        for (int y = r[1]; y < r[3]; y++) {
            for (int x = r[0]; x < r[2]; x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += (rgb >> 16) & 255;
                sum[1] += (rgb >> 8) & 255;
                sum[2] += rgb & 255;
            }
        }
        double n = (double) (r[2] - r[0]) * (r[3] - r[1]);
        return new double[] {sum[0] / n, sum[1] / n, sum[2] / n};
    }

    /**
     * Face similarity 0..1: the best correlation of the two thumbnails over the four upright
     * turns, lowered by the distance between the faces' mean colours.
     */
    static double similarity(BufferedImage a, Face fa, BufferedImage b, Face fb) {
        int[] wa = faceWindow(a, fa);
        int[] wb = faceWindow(b, fb);
        double[] ta = thumbnail(a, wa, 0);
        double best = 0;
        for (int turns = 0; turns < 4; turns++) {
            double[] tb = thumbnail(b, wb, turns);
            double dot = 0;
            for (int i = 0; i < ta.length; i++) {
                dot += ta[i] * tb[i];
            }
            best = Math.max(best, dot);
        }
        double[] ca = colour(a, wa);
        double[] cb = colour(b, wb);
        double distance = Math.sqrt(Math.pow(ca[0] - cb[0], 2) + Math.pow(ca[1] - cb[1], 2) + Math.pow(ca[2] - cb[2], 2));
        return Math.min(1, best) * Math.max(0, 1 - distance / 120);
    }
}
