// Part of the stand-in for Google's ML Kit face detection (com.google.mlkit:face-detection),
// which no registry here serves and whose model runs only on Android devices. The stand-in has
// the members the face client calls; see face/FaceDetection.java.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * A frame to detect in, with the clockwise rotation in degrees (0, 90, 180 or 270) that turns it
 * upright.
 */
public final class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        return new InputImage(bitmap, (rotationDegrees % 360 + 360) % 360);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
