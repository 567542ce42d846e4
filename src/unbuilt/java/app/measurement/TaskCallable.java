/*
 * Wraps one of two payloads as a Callable, chosen by the constructor used: kind 0 holds a
 * TaskRunner, kind 1 holds a g1.a_2 command. Kind 0's call prepares and checks the coordinator,
 * then always throws. Kind 1 runs the command at background priority and reports failure and
 * completion back through its fields.
 */
package app.measurement;

import android.os.Binder;
import android.os.Process;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final int kind;
    public final Object payload;

    /**
     * Only the runner is stored; the task info and description arguments are ignored.
     */
    public TaskCallable(TaskRunner taskRunner, TaskInfo taskName, String taskDescription) {
        kind = 0;
        this.payload = taskRunner;
    }

    public TaskCallable(g1.a_2 command) {
        kind = 1;
        this.payload = command;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                TaskRunner taskRunner = (TaskRunner) this.payload;
                taskRunner.coordinator.initialize();
                Coordinator coordinator = taskRunner.coordinator;
                Coordinator.checkInitialized(coordinator.component);
                core.Component component = coordinator.component;
                component.checkState();
                ((MeasurementRuntime) component.runtime).getClass();
                // not supported on the client
                throw new IllegalStateException("Unexpected call on client side");
            }
            default: {
                g1.a_2 command = (g1.a_2) this.payload;
                command.m.set(true);
                try {
                    // Priority 10 is Android's background thread priority; i is set only when the
                    // command throws, before the exception is rethrown, and a(null) runs on both
                    // paths.
                    Process.setThreadPriority(10);
                    command.n.d();
                    Binder.flushPendingCommands();
                    return null;
                } catch (Throwable th) {
                    command.i.set(true);
                    throw th;
                } finally {
                    command.a(null);
                }
            }
        }
    }
}
