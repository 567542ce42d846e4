package app.di;

/**
 * Stateless base that lets ViewModelProviderFields be returned as a ViewModelScopedComponent entry
 * point.
 */
public abstract class ActivityComponentBase implements app.viewmodel.ViewModelScopedComponent, app.component.ComponentMarker {
    
    public ActivityComponentBase() {
        super();
    }
}
