/*
 * Closeable check attached to each Hilt view model. It throws IllegalStateException when called
 * off the main thread, then throws ClassCastException if pendingClosables holds any entry.
 */
package app.viewmodel;

import android.os.Looper;

import app.support.ComponentSupport;

import java.util.HashSet;
import java.util.Iterator;

public final class MainThreadChecker {
    public final HashSet pendingClosables = new HashSet<>();
    
    public final void ensureMainThreadEmpty() {
        // Caches the main looper's thread in the shared static on first use. Later calls compare
        // thread identity against it.
        if (ComponentSupport.mainThread == null) {
            ComponentSupport.mainThread = Looper.getMainLooper().getThread();
        }
        if (Thread.currentThread() != ComponentSupport.mainThread) {
            throw new IllegalStateException("Must be called on the Main thread.");
        }
        // No registered entry can be dispatched to, so any entry fails
        Iterator iterator = pendingClosables.iterator();
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
    }
    
    public MainThreadChecker() {
        super();
    }
}
