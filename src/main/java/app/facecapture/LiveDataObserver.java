/*
 * Copies values posted by FaceDetectionController's LiveData into the fragment. Action 0 sets
 * awaitingFrame, which gates PreviewFrameCallback. Action 1 sets the detectionRect used to crop
 * captures. Any other action stores the user log on the activity.
 */
package app.facecapture;

import ai.syvevia.faceclient.model.UserLogModel;
import ai.syvevia.faceclient.ui.DTFaceActivity;

import android.graphics.Rect;

import androidx.lifecycle.Observer;

/* Observer that passes the awaiting frame state, the detection rect or the user log on to the fragment */
public final class LiveDataObserver implements Observer {
    public final int observerAction;
    public final CameraPreviewFragment fragment;

    public LiveDataObserver(CameraPreviewFragment frag, int action) {
        observerAction = action;
        fragment = frag;
    }

    @Override
    public final void onChanged(final Object obj){
        switch (observerAction) {
            case 0:
                // The cast and the unboxing throw if a non-Boolean or a null value is posted.
                final boolean isAwaiting = (Boolean) obj;
                fragment.awaitingFrame = isAwaiting;
                return;
            case 1:
                Rect rect = (Rect) obj;
                fragment.detectionRect = rect;
                return;
            default:
                UserLogModel userLogModel = (UserLogModel) obj;
                DTFaceActivity activity = (DTFaceActivity) fragment.getActivity();
                if (activity != null) activity.logObject = userLogModel;
        }
    }
}
