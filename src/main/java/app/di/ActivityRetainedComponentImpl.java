/*
 * Retained-scope component. It shares the singleton component with the activity builders it
 * creates, and it hands out one memoized retained lifecycle per instance.
 */
package app.di;

public final class ActivityRetainedComponentImpl extends app.di.AppComponentBase {
    public final app.di.ActivityRetainedComponentImpl selfComponent = this;
    public final app.di.SingletonComponentImpl singletonComponent;
    public final dagger.internal.Provider threadGuardProvider;
    
    public ActivityRetainedComponentImpl(app.di.SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
        // Wrapped per instance, so each retained component gets its own retained lifecycle.
        threadGuardProvider = dagger.internal.DoubleCheck.provider(new app.di.ThreadGuardProvider());
    }

    @java.lang.Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
        return new app.di.ActivityCBuilder(singletonComponent, selfComponent);
    }

    @java.lang.Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        // DoubleCheck keeps the first RetainedLifecycleImpl, so repeated calls on one component
        // return the same lifecycle. The cast holds because ThreadGuardProvider creates nothing
        // but that type.
        return (dagger.hilt.android.ActivityRetainedLifecycle) threadGuardProvider.get();
    }
}
