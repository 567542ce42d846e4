package app.di;

public final class ActivityRetainedComponentImpl extends app.di.AppComponentBase {
    public final app.di.ActivityRetainedComponentImpl selfComponent = this;
    public final app.di.SingletonComponentImpl singletonComponent;
    public final app.provider.InstanceProvider threadGuardProvider;
    
    public ActivityRetainedComponentImpl(app.di.SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
        // Wrapped per instance, so each retained component gets its own provider of checkers.
        threadGuardProvider = app.provider.CachedProvider.of(new app.di.ThreadGuardProvider());
    }
}
