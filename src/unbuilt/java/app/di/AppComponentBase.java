package app.di;

/**
 * Holds no state and only bundles the interfaces that its subclasses must satisfy.
 */
public abstract class AppComponentBase implements app.retained.RetainedComponent, dagger.hilt.android.internal.managers.a_2, dagger.hilt.android.internal.managers.e_2, app.component.ComponentMarker {
    
    public AppComponentBase() {
        super();
    }
}
