/*
 * Follows the same pattern as the activity builder one level down: fragment() must be called
 * before build, which wraps the parent activity component in a FragmentComponentImpl.
 */
package app.di;

/**
 * Builds the component of one fragment over its activity's component.
 */
public final class FragmentCBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    public final app.di.ViewModelFactoryComponent activityComponent;
    public androidx.fragment.app.Fragment fragment;

    public FragmentCBuilder(app.di.ViewModelFactoryComponent activityComponent) {
        this.activityComponent = activityComponent;
    }

    @java.lang.Override
    public app.di.FragmentCBuilder fragment(androidx.fragment.app.Fragment fragment) {
        this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
        return this;
    }

    @java.lang.Override
    public dagger.hilt.android.components.FragmentComponent build() {
        // Throws IllegalStateException if fragment() was not set; the fragment itself is not
        // passed to the new component.
        dagger.internal.Preconditions.checkBuilderRequirement(fragment, androidx.fragment.app.Fragment.class);
        return new app.di.FragmentComponentImpl(activityComponent);
    }
}
