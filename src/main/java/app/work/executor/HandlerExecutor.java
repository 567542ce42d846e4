/*
 * Runs each task by posting it to an Android Handler, and the constructor's int decides whether a
 * failed post is reported to the caller.
 */
package app.work.executor;

import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerExecutor(Handler handler, int i) {
        this.kind = i;
        this.handler = handler;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Objects.requireNonNull(runnable);
                // Handler.post returns false once its looper is quitting, so kind 0 turns that
                // into a rejection.
                if (!this.handler.post(runnable)) {
                    throw new RejectedExecutionException(this.handler + " is shutting down");
                }
                return;
            // Other kinds skip the null check and drop a task whose post fails, without any
            // signal.
            default:
                this.handler.post(runnable);
                return;
        }
    }
}
