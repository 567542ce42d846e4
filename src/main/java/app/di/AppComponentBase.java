/*
 * Abstract, stateless base that marks ActivityRetainedComponentImpl as Hilt's retained component
 * and as the entry point for activity builders and the retained lifecycle.
 */
package app.di;

public abstract class AppComponentBase implements dagger.hilt.android.components.ActivityRetainedComponent, dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent {
    
    public AppComponentBase() {
        super();
    }
}
