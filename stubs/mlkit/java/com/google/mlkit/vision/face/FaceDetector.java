// Part of the ML Kit face-detection stand-in (see FaceDetection.java).
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

/** Finds the faces in a frame; close() ends its use. */
public interface FaceDetector extends Closeable {
    Task<List<Face>> process(InputImage image);

    @Override
    void close();
}
