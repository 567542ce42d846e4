// Part of the ML Kit face-detection stand-in (see FaceDetection.java): the detection itself,
// done on the frame's pixels with plain rules instead of ML Kit's trained model. A face is a
// large, compact region of skin-coloured pixels with two dark blobs (the eyes) side by side in
// its upper half; the eyes give the roll and yaw angles and how open they look.
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.List;

final class PixelFaceFinder {
    /** One face found: box and eye centres in pixels of the upright image, eye darkness 0..1. */
    static final class Found {
        int left, top, right, bottom;
        float leftEyeX, leftEyeY, rightEyeX, rightEyeY;
        float leftEyeOpen, rightEyeOpen;
    }

    private PixelFaceFinder() {
    }

    static List<Found> find(int[] argb, int width, int height) {
        int n = width * height;
        boolean[] skin = new boolean[n];
        int[] luma = new int[n];
        for (int i = 0; i < n; i++) {
            int r = (argb[i] >> 16) & 0xff, g = (argb[i] >> 8) & 0xff, b = argb[i] & 0xff;
            int y = (299 * r + 587 * g + 114 * b) / 1000;
            int cb = 128 + (-169 * r - 331 * g + 500 * b) / 1000;
            int cr = 128 + (500 * r - 419 * g - 81 * b) / 1000;
            luma[i] = y;
            // the usual skin cluster in YCbCr, away from near-black and near-white
            skin[i] = y > 50 && y < 240 && cb >= 80 && cb <= 130 && cr >= 136 && cr <= 175 && r > g && r > b;
        }
        List<Found> faces = new ArrayList<>();
        int[] label = new int[n];
        int[] queue = new int[n];
        int next = 0;
        for (int start = 0; start < n; start++) {
            if (!skin[start] || label[start] != 0) continue;
            next++;
            // flood fill one 4-connected skin region, keeping its box and size
            int head = 0, tail = 0, count = 0;
            int minX = width, minY = height, maxX = -1, maxY = -1;
            queue[tail++] = start;
            label[start] = next;
            while (head < tail) {
                int p = queue[head++];
                int x = p % width, y = p / width;
                count++;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                if (x > 0 && skin[p - 1] && label[p - 1] == 0) { label[p - 1] = next; queue[tail++] = p - 1; }
                if (x < width - 1 && skin[p + 1] && label[p + 1] == 0) { label[p + 1] = next; queue[tail++] = p + 1; }
                if (y > 0 && skin[p - width] && label[p - width] == 0) { label[p - width] = next; queue[tail++] = p - width; }
                if (y < height - 1 && skin[p + width] && label[p + width] == 0) { label[p + width] = next; queue[tail++] = p + width; }
            }
            int boxW = maxX - minX + 1, boxH = maxY - minY + 1;
            // too small to be a face in a selfie frame
            if (count < n / 40 || boxW < 12 || boxH < 12) continue;
            // a neck or shoulders below the face make the region tall: keep a face-shaped top part
            if (boxH > boxW * 3 / 2) {
                boxH = boxW * 3 / 2;
                maxY = minY + boxH - 1;
            }
            int inBox = 0;
            for (int y = minY; y <= maxY; y++)
                for (int x = minX; x <= maxX; x++)
                    if (label[y * width + x] == next) inBox++;
            // a face fills much of its box and is neither a thin strip nor a flat band
            if (inBox * 100 < boxW * boxH * 45 || boxH * 10 < boxW * 8) continue;
            Found face = findEyes(label, next, luma, width, minX, minY, maxX, maxY);
            if (face != null) faces.add(face);
        }
        return faces;
    }

    /**
     * Looks for the eyes: dark holes in the skin region in the band where eyes sit (a fifth to
     * two thirds down the box, within a third of the width from the middle), away from the
     * region's left and right edges (hair, background). Of the pairs of holes that sit like eyes
     * (about level, alike in size, either side of the middle, a fifth to a half of the width
     * apart) the darkest pair counts.
     */
    private static Found findEyes(int[] label, int region, int[] luma, int width, int minX, int minY, int maxX, int maxY) {
        int boxW = maxX - minX + 1, boxH = maxY - minY + 1;
        long skinSum = 0;
        int skinCount = 0;
        for (int y = minY; y <= maxY; y++)
            for (int x = minX; x <= maxX; x++)
                if (label[y * width + x] == region) { skinSum += luma[y * width + x]; skinCount++; }
        int skinLuma = (int) (skinSum / Math.max(1, skinCount));
        int threshold = skinLuma * 3 / 4;
        int bandTop = minY + boxH / 5, bandBottom = minY + boxH * 2 / 3;
        int midX = minX + boxW / 2;
        boolean[] hole = new boolean[boxW * (bandBottom - bandTop + 1)];
        for (int y = bandTop; y <= bandBottom; y++) {
            int rowMin = -1, rowMax = -1;
            for (int x = minX; x <= maxX; x++)
                if (label[y * width + x] == region) { if (rowMin < 0) rowMin = x; rowMax = x; }
            if (rowMin < 0) continue;
            int margin = (rowMax - rowMin) / 8;
            int from = Math.max(rowMin + margin, midX - boxW / 3), to = Math.min(rowMax - margin, midX + boxW / 3);
            for (int x = from; x <= to; x++) {
                int p = y * width + x;
                hole[(y - bandTop) * boxW + (x - minX)] = label[p] != region && luma[p] < threshold;
            }
        }
        List<float[]> blobs = new ArrayList<>();
        int[] stack = new int[hole.length];
        boolean[] seen = new boolean[hole.length];
        for (int start = 0; start < hole.length; start++) {
            if (!hole[start] || seen[start]) continue;
            int top = 0, count = 0;
            long sx = 0, sy = 0, sl = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int q = stack[--top];
                int qx = q % boxW, qy = q / boxW;
                count++;
                sx += qx; sy += qy; sl += luma[(qy + bandTop) * width + qx + minX];
                if (qx > 0 && hole[q - 1] && !seen[q - 1]) { seen[q - 1] = true; stack[top++] = q - 1; }
                if (qx < boxW - 1 && hole[q + 1] && !seen[q + 1]) { seen[q + 1] = true; stack[top++] = q + 1; }
                if (qy > 0 && hole[q - boxW] && !seen[q - boxW]) { seen[q - boxW] = true; stack[top++] = q - boxW; }
                if (q + boxW < hole.length && hole[q + boxW] && !seen[q + boxW]) { seen[q + boxW] = true; stack[top++] = q + boxW; }
            }
            // single pixels are noise
            if (count < 3) continue;
            float[] blob = {minX + (float) sx / count, bandTop + (float) sy / count, (float) sl / count, count};
            blobs.add(blob);
        }
        float[] leftEye = null, rightEye = null;
        for (float[] l : blobs)
            for (float[] r : blobs) {
                float dx = r[0] - l[0], dy = r[1] - l[1];
                boolean eyeLike = dx >= boxW / 5f && dx <= boxW / 2f && Math.abs(dy) <= dx * 0.3f
                        && Math.abs((l[0] + r[0]) / 2 - midX) <= boxW / 10f
                        && Math.max(l[3], r[3]) <= 3 * Math.min(l[3], r[3]);
                if (eyeLike && (leftEye == null || l[2] + r[2] < leftEye[2] + rightEye[2])) {
                    leftEye = l;
                    rightEye = r;
                }
            }
        if (leftEye == null) return null;
        Found face = new Found();
        face.left = minX;
        face.top = minY;
        face.right = maxX + 1;
        face.bottom = maxY + 1;
        face.leftEyeX = leftEye[0];
        face.leftEyeY = leftEye[1];
        face.rightEyeX = rightEye[0];
        face.rightEyeY = rightEye[1];
        // an open eye shows a dark pupil; a closed lid is hardly darker than the skin
        face.leftEyeOpen = Math.min(1f, Math.max(0f, 1.6f * (skinLuma - leftEye[2]) / skinLuma));
        face.rightEyeOpen = Math.min(1f, Math.max(0f, 1.6f * (skinLuma - rightEye[2]) / skinLuma));
        return face;
    }
}
