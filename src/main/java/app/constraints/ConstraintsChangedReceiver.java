package app.constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.background.systemalarm.SystemAlarmService;

import app.logging.WorkLogger;

/**
 * A {@link BroadcastReceiver} that forwards every broadcast to the {@link SystemAlarmService}
 * as a constraints-changed command.
 */
public abstract class ConstraintsChangedReceiver extends BroadcastReceiver {

    public static final String TAG = WorkLogger.tag("ConstraintProxy");

    /**
     * Every broadcast becomes the same constraints-changed command, whatever its action or extras,
     * so a subclass only decides which broadcasts reach it. The method is final, so subclasses
     * cannot change this forwarding.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        WorkLogger.get().debug(TAG, "onReceive : " + intent);
        // Reading the field makes sure the command handler class is initialized.
        String commandTag = CommandHandler.TAG;
        Intent constraintsChanged = new Intent(context, SystemAlarmService.class);
        constraintsChanged.setAction("ACTION_CONSTRAINTS_CHANGED");
        context.startService(constraintsChanged);
    }
}
