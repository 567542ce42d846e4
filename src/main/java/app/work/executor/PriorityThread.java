/*
 * A Thread that applies its stored Android priority from inside run, so the setting lands on this
 * thread rather than on the one that created it.
 */
package app.work.executor;

import android.os.Process;

public final class PriorityThread extends Thread {
    public final int priority;

    public PriorityThread(Runnable runnable, String str, int i) {
        super(runnable, str);
        this.priority = i;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(this.priority);
        super.run();
    }
}
