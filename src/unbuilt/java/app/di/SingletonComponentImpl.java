package app.di;

public final class SingletonComponentImpl implements app.di.ApplicationComponent, app.entry.ActivityRetainedComponentProvider, dagger.hilt.android.internal.managers.c_2, app.component.ComponentMarker {
    public final app.di.SingletonComponentImpl selfComponent = this;
    /**
     * The second ModuleProvider argument picks what each provider builds. The third is 0 for all
     * six here, while the view model providers use 1. Passing this is possible during field setup
     * because selfComponent is declared, and so assigned, first.
     */
    public final app.provider.InstanceProvider applicationContextProvider = app.provider.CachedProvider.of(new app.di.ModuleProvider(this, 3, 0));
    public final app.provider.InstanceProvider activityRetainedLifecycleProvider = app.provider.CachedProvider.of(new app.di.ModuleProvider(this, 2, 0));
    public final app.provider.InstanceProvider viewModelLifecycleProvider = app.provider.CachedProvider.of(new app.di.ModuleProvider(this, 1, 0));
    public final app.provider.InstanceProvider savedStateHandleProvider = app.provider.CachedProvider.of(new app.di.ModuleProvider(this, 5, 0));
    public final app.provider.InstanceProvider fragmentLifecycleProvider = app.provider.CachedProvider.of(new app.di.ModuleProvider(this, 4, 0));
    public final app.provider.InstanceProvider threadGuardProvider = app.provider.CachedProvider.of(new app.di.ModuleProvider(this, 0, 0));
    
    public SingletonComponentImpl() {
        super();
    }
}
