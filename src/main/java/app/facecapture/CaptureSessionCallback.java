/*
 * Finishes the Camera2 setup begun by CameraOpenCallback. When the session is configured, it is
 * stored on the fragment and the preview request is built and repeated on the background handler.
 * This streams frames into the preview and ImageReader targets added in onOpened. Both failure
 * paths only show a short toast.
 */
package app.facecapture;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/* CaptureSession State Callback (A special class that handles output frame data of Camera2 API) */
public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraFragment fragment;

    public CaptureSessionCallback(CameraFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        Fragment fragment = CaptureSessionCallback.this.fragment;
        if (fragment.getContext() != null) {
            Toast.makeText(fragment.getContext(), "Configuration change", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        // A device cleared by onError in the meantime means this session is left unused.
        if (CaptureSessionCallback.this.fragment.cameraDevice == null) {
            return;
        }
        CaptureSessionCallback.this.fragment.captureSession = session;
        CaptureSessionCallback.this.fragment.requestBuilder.set(CaptureRequest.CONTROL_MODE, 1);
        try {
            // No per-capture listener is passed; frames are consumed through the targets' own
            // listeners.
            CaptureSessionCallback.this.fragment.captureSession.setRepeatingRequest(CaptureSessionCallback.this.fragment.requestBuilder.build(), null, CaptureSessionCallback.this.fragment.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            if (CaptureSessionCallback.this.fragment.getContext() != null) {
                Toast.makeText(CaptureSessionCallback.this.fragment.getContext(), "Camera unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
