/*
 * Copies each LiveData value into the fragment or its activity, chosen by mode: 0 sets
 * detectionEnabled, 1 sets cropRect, and any other mode stores a UserLogModel.
 */
package app.facecapture;

import ai.syvevia.faceclient.model.UserLogModel;
import ai.syvevia.faceclient.ui.DTFaceActivity;

import android.graphics.Rect;

import androidx.lifecycle.Observer;

public final class FragmentObserver implements Observer {

    public final CameraFragment owner;
    public final int mode;

    public FragmentObserver(CameraFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onChanged(Object value) {
        switch (mode) {
            case 0: {
                Boolean enabled = (Boolean) value;

                owner.detectionEnabled = enabled;

                break;
            }
            case 1: {
                owner.cropRect = (Rect) value;
                break;
            }
            // Mode 2 from onResume lands here; nothing is stored while the fragment is detached.
            default: {
                UserLogModel log = (UserLogModel) value;
                DTFaceActivity activity = (DTFaceActivity) owner.getActivity();
                if (activity != null) activity.logObject = log;
                break;
            }
        }
    }
}
