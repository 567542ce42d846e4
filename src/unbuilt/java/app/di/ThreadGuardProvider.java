package app.di;

/**
 * Returns a new MainThreadChecker on every call. ActivityRetainedComponentImpl wraps it in
 * CachedProvider.
 */
public final class ThreadGuardProvider implements app.provider.InstanceProvider {
    
    @java.lang.Override
    public final java.lang.Object get() {
        return new app.viewmodel.MainThreadChecker();
    }
}
