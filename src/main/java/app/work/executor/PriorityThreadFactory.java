/*
 * Builds PriorityThreads that share the name and priority in its public fields, which are read
 * afresh at each call.
 */
package app.work.executor;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    public int priority;
    public String threadName;

    @Override
    public final Thread newThread(Runnable r) {
        return new PriorityThread(r, this.threadName, this.priority);
    }
}
