/*
 * Gathers what the constraints command needs. The context, task executor and start id are stored
 * as given, and the tracker set taken from the given WorkManagerConfig is wrapped in a
 * SplashBinding at construction. Beyond storing these values it does no work of its own.
 */
package app.constraints;

import android.content.Context;

import app.core.SplashBinding;

import app.logging.WorkLogger;
import app.logging.WorkTaskExecutor;

import app.trackers.TrackerSet;

/**
 * Holds the context, executor, start id and constraints tracker used by the constraints command.
 */

public final class ConstraintsCommandHandler {
    public static final String TAG = WorkLogger.tag("ConstraintsCmdHandler");

    public final Context context;
    public final SplashBinding constraintsTracker;
    public final int startId;
    public final WorkTaskExecutor taskExecutor;

    public ConstraintsCommandHandler(Context context, WorkTaskExecutor taskExecutor, int startId,
                                     WorkManagerConfig workManager) {
        this.context = context;
        this.taskExecutor = taskExecutor;
        this.startId = startId;
        // The constructor requires both workManager and its impl to be non-null.
        TrackerSet workConstraintsTracker = workManager.impl.trackers;
        this.constraintsTracker = new SplashBinding(workConstraintsTracker);
    }
}
