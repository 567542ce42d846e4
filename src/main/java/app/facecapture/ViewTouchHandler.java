package app.facecapture;

import android.view.MotionEvent;
import android.view.View;

/* TouchListener for tap-based auto-focus on the preview */
public final class ViewTouchHandler implements View.OnTouchListener {
    public final int action;
    public final Object target;

    public ViewTouchHandler(int i, Object obj) {
        action = i;
        target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Action 0 means target is a CameraPreviewFragment; any other action leaves the touch
        // unhandled.
        switch (action) {
            case 0:
                // 0 is MotionEvent.ACTION_DOWN; the tap is always consumed, and a focus failure is
                // ignored.
                if (event.getAction() == 0) {
                    try {
                        ((CameraPreviewFragment) this.target).focusAt(event.getX(), event.getY());
                    } catch (Throwable ignored) { }
                }
                return true;
            default:
                return false;
        }
    }
}
