/*
 * Application-wide component. It holds six memoized providers, each a ModuleProvider built with
 * this component and a distinct index, and it starts every retained component builder with itself.
 */
package app.di;

public final class SingletonComponentImpl implements app.di.ApplicationComponent, dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent {
    public final app.di.SingletonComponentImpl selfComponent = this;
    /**
     * DoubleCheck defers the wrapped get until first use and then keeps that first result. Passing
     * this during field initialization therefore runs no provider while the object is still being
     * built, and each binding yields one instance per component.
     */
    public final dagger.internal.Provider applicationContextProvider = dagger.internal.DoubleCheck.provider(new app.di.ModuleProvider(this, 3, 0));
    public final dagger.internal.Provider activityRetainedLifecycleProvider = dagger.internal.DoubleCheck.provider(new app.di.ModuleProvider(this, 2, 0));
    public final dagger.internal.Provider viewModelLifecycleProvider = dagger.internal.DoubleCheck.provider(new app.di.ModuleProvider(this, 1, 0));
    public final dagger.internal.Provider savedStateHandleProvider = dagger.internal.DoubleCheck.provider(new app.di.ModuleProvider(this, 5, 0));
    public final dagger.internal.Provider fragmentLifecycleProvider = dagger.internal.DoubleCheck.provider(new app.di.ModuleProvider(this, 4, 0));
    public final dagger.internal.Provider threadGuardProvider = dagger.internal.DoubleCheck.provider(new app.di.ModuleProvider(this, 0, 0));
    
    public SingletonComponentImpl() {
        super();
    }

    @java.lang.Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each call returns a new builder, and all of them share this singleton through
        // selfComponent.
        return new app.di.ActivityRetainedCBuilder(selfComponent);
    }

    @java.lang.Override
    public java.util.Set<java.lang.Boolean> getDisableFragmentGetContextFix() {
        // No module sets the flag
        return java.util.Collections.emptySet();
    }
}
