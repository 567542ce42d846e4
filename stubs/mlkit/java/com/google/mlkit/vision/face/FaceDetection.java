// Stand-in for Google's ML Kit face detection (com.google.mlkit:face-detection): no registry here
// serves it, and its model runs only on Android devices. It has the members the face client
// calls and finds faces in the frame's own pixels with plain rules (PixelFaceFinder): a compact
// skin-coloured region with two eye-like dark holes. From the eyes it gives the tilt (Z), a
// rough turn (Y, from how far the eyes sit off the middle) and how open the eyes look.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            private boolean closed;

            @Override
            public Task<List<Face>> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("This detector is already closed!"));
                }
                return Tasks.forResult(detect(image, options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    private static List<Face> detect(InputImage image, boolean classify) {
        Bitmap bitmap = image.getBitmapInternal();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // turn the frame upright: each pixel moves as a clockwise turn by the rotation moves it
        int rotation = image.getRotationDegrees();
        int uw = rotation % 180 == 0 ? w : h, uh = rotation % 180 == 0 ? h : w;
        int[] upright = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int ux, uy;
                switch (rotation) {
                    case 90: ux = h - 1 - y; uy = x; break;
                    case 180: ux = w - 1 - x; uy = h - 1 - y; break;
                    case 270: ux = y; uy = w - 1 - x; break;
                    default: ux = x; uy = y; break;
                }
                upright[uy * uw + ux] = pixels[y * w + x];
            }
        }
        List<Face> faces = new ArrayList<>();
        for (PixelFaceFinder.Found found : PixelFaceFinder.find(upright, uw, uh)) {
            float dx = found.rightEyeX - found.leftEyeX, dy = found.rightEyeY - found.leftEyeY;
            float tilt = (float) Math.toDegrees(Math.atan2(dy, dx));
            float halfWidth = (found.right - found.left) / 2f;
            float offMiddle = ((found.leftEyeX + found.rightEyeX) / 2f - (found.left + halfWidth)) / halfWidth;
            float turn = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, offMiddle))));
            faces.add(new Face(new Rect(found.left, found.top, found.right, found.bottom), turn, tilt,
                    classify ? found.leftEyeOpen : null, classify ? found.rightEyeOpen : null));
        }
        return faces;
    }
}
