/*
 * Builds on the singleton component only. A SavedStateHandleHolder must be supplied before build,
 * but the new ActivityRetainedComponentImpl receives just the singleton component.
 */
package app.di;

/**
 * Builds the retained component that the runtime keeps per activity across configuration changes.
 */
public final class ActivityRetainedCBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    public final app.di.SingletonComponentImpl singletonComponent;
    public dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolder;

    public ActivityRetainedCBuilder(app.di.SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @java.lang.Override
    public app.di.ActivityRetainedCBuilder savedStateHandleHolder(dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolder) {
        // A null holder is rejected here with NullPointerException, so build can only find it
        // unset, never null.
        this.savedStateHandleHolder = dagger.internal.Preconditions.checkNotNull(savedStateHandleHolder);
        return this;
    }

    @java.lang.Override
    public dagger.hilt.android.components.ActivityRetainedComponent build() {
        // Calling build before savedStateHandleHolder() throws IllegalStateException.
        dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandleHolder, dagger.hilt.android.internal.managers.SavedStateHandleHolder.class);
        return new app.di.ActivityRetainedComponentImpl(singletonComponent);
    }
}
