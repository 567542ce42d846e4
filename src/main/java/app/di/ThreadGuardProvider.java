package app.di;

/**
 * Returns a new RetainedLifecycleImpl on every call. ActivityRetainedComponentImpl wraps it in
 * DoubleCheck.
 */
public final class ThreadGuardProvider implements dagger.internal.Provider {
    
    @java.lang.Override
    public final java.lang.Object get() {
        return new dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl();
    }
}
