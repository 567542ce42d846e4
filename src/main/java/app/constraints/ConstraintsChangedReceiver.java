/*
 * Turns every broadcast it receives, whatever its action or extras, into a start of
 * SystemAlarmService with the action ACTION_CONSTRAINTS_CHANGED, and only logs the incoming
 * intent. Because onReceive is final, every subclass inherits this forwarding unchanged.
 */
package app.constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.background.systemalarm.SystemAlarmService;

import androidx.work.Logger;

/**
 * A {@link BroadcastReceiver} that forwards every broadcast to the {@link SystemAlarmService}
 * as a constraints-changed command.
 */
public abstract class ConstraintsChangedReceiver extends BroadcastReceiver {

    public static final String TAG = Logger.tagWithPrefix("ConstraintProxy");

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.get().debug(TAG, "onReceive : " + intent);
        Intent constraintsChanged = new Intent(context, SystemAlarmService.class);
        constraintsChanged.setAction("ACTION_CONSTRAINTS_CHANGED");
        context.startService(constraintsChanged);
    }
}
