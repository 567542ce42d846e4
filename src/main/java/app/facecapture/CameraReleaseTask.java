/*
 * Releases the fragment's legacy Camera on an executor thread. Action 0, queued from onPause,
 * detaches the preview callback, stops the preview, releases the camera and clears the field, then
 * reports any failure through showError. Any other action, queued from onDestroyView, only
 * releases and clears the camera and ignores failures.
 */
package app.facecapture;

import android.hardware.Camera;

/* Release Runnable to free camera object and release all allotted resources */
public final class CameraReleaseTask implements Runnable {
    public final int runAction;
    public final CameraPreviewFragment fragment;

    public CameraReleaseTask(CameraPreviewFragment previewFragment, int i) {
        runAction = i;
        fragment = previewFragment;
    }

    @Override
    public final void run() {
        switch (runAction) {
            case 0:
                Camera camera = fragment.camera;
                if (camera != null)
                    try {
                        camera.setPreviewCallback(null);
                        fragment.camera.stopPreview();
                        fragment.camera.release();
                        fragment.camera = null;
                    } catch (final Throwable error) {
                        // showError reaches the activity, so it is posted to the UI thread instead
                        // of running on the executor.
                        if (fragment.getActivity() != null)
                            fragment.getActivity().runOnUiThread(() -> fragment.showError(error.getMessage()));
                    }
                return;
            default:
                try {
                    if (fragment.camera != null) {
                        fragment.camera.release();
                        fragment.camera = null;
                    }
                } catch (final Throwable error) { }
                return;
        }
    }
}
