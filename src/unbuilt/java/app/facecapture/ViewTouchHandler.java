/*
 * Routes touches by action code. Code 0 sends each ACTION_DOWN on the camera preview to
 * CameraPreviewFragment.focusAt and consumes the touch. Any other code treats target as a
 * TooltipPopup and never consumes the touch. A press inside the popup schedules dismissRunnable
 * after 250 ms and a release cancels it, so the popup is dismissed only when a press is held at
 * least that long.
 */
package app.facecapture;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import popup.TooltipPopup;

/* TouchListener for tap-based auto-focus on the preview, or for touches on a popup */
public final class ViewTouchHandler implements View.OnTouchListener {
    public final int action;
    public final Object target;

    public ViewTouchHandler(int i, Object obj) {
        action = i;
        target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (action) {
            case 0:
                // Only the down event focuses, and focusing errors are swallowed; every event is
                // consumed so the preview keeps the whole gesture.
                if (event.getAction() == 0) {
                    try {
                        ((CameraPreviewFragment) this.target).focusAt(event.getX(), event.getY());
                    } catch (Throwable ignored) { }
                }
                return true;
            default:
                TooltipPopup tooltipPopup = (TooltipPopup) this.target;
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (action == 0) {
                    PopupWindow popupWindow = tooltipPopup.popupWindow;
                    if (popupWindow != null && popupWindow.isShowing()) {
                        // Bounds are half-open, so a popup 200 pixels wide accepts x from 0 to
                        // 199.
                        if (x >= 0 && x < tooltipPopup.popupWindow.getWidth() && y >= 0 && y < tooltipPopup.popupWindow.getHeight()) {
                            tooltipPopup.handler.postDelayed(tooltipPopup.dismissRunnable, 250);
                            return false;
                        }
                    }
                }
                // A release anywhere cancels a pending dismiss.
                if (action == 1) {
                    tooltipPopup.handler.removeCallbacks(tooltipPopup.dismissRunnable);
                }
                return false;
        }
    }
}
