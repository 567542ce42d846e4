package app.constraints;

import app.timers.FaceDetectionController;

import app.facecapture.CameraFragment;
import app.facecapture.FrameConverter;

import android.graphics.Bitmap;
import android.media.Image;

/**
 * Runs one of several unrelated tasks, selected by {@code type}.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); every type runs handleFrame. What primary, secondary and
     * tertiary hold depends on the type, and a mismatch fails at the cast in run().
     */
    public final int type;
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Sets type 1 but leaves all three fields null. They must be assigned before run().
     */
    public MultiTaskRunnable() {
        this.type = 1;
    }

    public MultiTaskRunnable(int type, Object primary, Object secondary, Object tertiary, boolean ignored) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * The arguments are not in field order: the first goes to secondary, the second to tertiary
     * and the third to primary.
     */
    public MultiTaskRunnable(Object secondary, Object tertiary, Object primary, int type) {
        this.type = type;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.primary = primary;

    }

    @Override
    public final void run() {
        switch (this.type) {
            default:
                // Any type without its own case is treated as a camera frame.
                handleFrame();
                return;
        }

    }

    /**
     * primary holds the converter, secondary the bitmap and tertiary the image. The angle is read
     * from the fragment when this runs, not when the task was created.
     */
    private void handleFrame() {
        FrameConverter converter = (FrameConverter) primary;
        CameraFragment fragment = converter.fragment;
        FaceDetectionController controller = fragment.controller;

        Image image = (Image) tertiary;
        float angle = fragment.deviceOrientation;
        controller.processFrame((Bitmap) secondary, image, angle);
    }
}
