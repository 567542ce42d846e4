package app.facecapture;

import android.hardware.Camera;

/* Focus callback that ignores the autoFocus result */
public final class EmptyAutoFocusCallback implements Camera.AutoFocusCallback {
    /**
     * Camera.autoFocus requires a callback; the success flag is not used.
     */
    @Override
    public final void onAutoFocus(boolean b, Camera camera) { }
}
