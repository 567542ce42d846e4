package app.di;

/**
 * Stateless base that lets ViewModelProviderFields be returned as a ViewModelFactoriesEntryPoint entry
 * point.
 */
public abstract class ActivityComponentBase implements dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.android.components.ViewModelComponent, dagger.hilt.internal.GeneratedComponent {
    
    public ActivityComponentBase() {
        super();
    }
}
