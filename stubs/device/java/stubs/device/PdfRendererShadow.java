// Stand-in for the phone's PDF renderer: a Robolectric shadow of android.graphics.pdf.PdfRenderer
// and its Page. On a phone the framework renders pages with its native PDF library, which
// Robolectric does not have (its native calls answer zero pages). Here Apache PDFBox reads the
// document from the descriptor and draws each page into the Bitmap the caller hands over.
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class PdfRendererShadow {
    @RealObject PdfRenderer realRenderer;
    ParcelFileDescriptor input;
    PDDocument document;
    PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        this.input = input;
        // the descriptor's whole file, read at absolute positions (the descriptor stays the caller's
        // until close, as on the phone)
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) >= 0) {
        }
        document = Loader.loadPDF(bytes.array());
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        try {
            document.close();
            input.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        document = null;
    }

    @Implementation
    protected void finalize() {
    }

    void throwIfClosed() {
        if (document == null) {
            throw new IllegalStateException("Already closed");
        }
    }

    /** A page: its size in points (1/72 inch), drawn by PDFBox into the destination bitmap. */
    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        PdfRendererShadow owner;
        int index;
        boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.owner = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return (int) size()[0];
        }

        @Implementation
        protected int getHeight() {
            return (int) size()[1];
        }

        /** The page's width and height in points, as shown (a quarter-turned page swaps them). */
        float[] size() {
            throwIfClosed();
            PDPage page = owner.document.getPage(index);
            float w = page.getCropBox().getWidth(), h = page.getCropBox().getHeight();
            return page.getRotation() % 180 == 0 ? new float[] {w, h} : new float[] {h, w};
        }

        /**
         * Draws the page over the bitmap's pixels inside destClip (the whole bitmap if null), through
         * transform from page points to bitmap pixels; without one the page is stretched over the clip.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            throwIfClosed();
            int width = destination.getWidth(), height = destination.getHeight();
            Rect clip = destClip != null ? destClip : new Rect(0, 0, width, height);
            float[] m = new float[9];
            if (transform != null) {
                transform.getValues(m);
            } else {
                float[] size = size();
                m[Matrix.MSCALE_X] = clip.width() / size[0];
                m[Matrix.MSCALE_Y] = clip.height() / size[1];
                m[Matrix.MTRANS_X] = clip.left;
                m[Matrix.MTRANS_Y] = clip.top;
            }
            // PDFBox clears the page box first: it draws on a clear layer, laid over the bitmap after
            BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = layer.createGraphics();
            g.setBackground(new Color(0, true));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
            g.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                    m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
            try {
                owner.renderer.renderPageToGraphics(index, g);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                g.dispose();
            }
            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            Graphics2D over = image.createGraphics();
            over.drawImage(layer, 0, 0, null);
            over.dispose();
            image.getRGB(0, 0, width, height, pixels, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
            throwIfClosed();
            closed = true;
        }

        @Implementation
        protected void finalize() {
        }

        void throwIfClosed() {
            if (closed || owner.document == null) {
                throw new IllegalStateException("Already closed");
            }
        }
    }
}
