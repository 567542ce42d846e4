/*
 * Collects the activity through activity(), requires it at build time, and then creates a
 * ViewModelFactoryComponent from the two parent components given to the constructor. The activity
 * itself is checked but is not handed to the new component.
 */
package app.di;

/**
 * Builds the component of one activity over its retained component.
 */
public final class ActivityCBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    public final app.di.SingletonComponentImpl singletonComponent;
    public final app.di.ActivityRetainedComponentImpl activityRetainedComponent;
    public android.app.Activity activity;

    public ActivityCBuilder(app.di.SingletonComponentImpl singletonComponent, app.di.ActivityRetainedComponentImpl activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @java.lang.Override
    public app.di.ActivityCBuilder activity(android.app.Activity activity) {
        // checkNotNull rejects a null activity here with NullPointerException, rather than later
        // at build.
        this.activity = dagger.internal.Preconditions.checkNotNull(activity);
        return this;
    }

    @java.lang.Override
    public dagger.hilt.android.components.ActivityComponent build() {
        // Throws IllegalStateException if activity() was never called.
        dagger.internal.Preconditions.checkBuilderRequirement(activity, android.app.Activity.class);
        return new app.di.ViewModelFactoryComponent(singletonComponent, activityRetainedComponent);
    }
}
