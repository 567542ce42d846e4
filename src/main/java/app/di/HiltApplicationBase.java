/*
 * Application base that owns the Hilt application component manager, records app-start timing for
 * Sentry, and does a one-time component lookup in onCreate before the platform's own onCreate
 * runs.
 */
package app.di;

import android.app.Application;
import android.os.SystemClock;

import com.belvalix.BelvaLixApp;

import io.sentry.android.core.performance.AppStartMetrics;
import io.sentry.android.core.performance.TimeSpan;

public abstract class HiltApplicationBase extends android.app.Application implements dagger.hilt.internal.GeneratedComponentManager<java.lang.Object> {
    /**
     * The manager builds the component from SingletonComponentSupplier on first request and
     * returns that same component afterward, and generatedComponent forwards to it.
     */
    public final dagger.hilt.android.internal.managers.ApplicationComponentManager hiltManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new SingletonComponentSupplier());
    public boolean injected = false;
    
    @java.lang.Override()
    public final java.lang.Object generatedComponent() {
        return hiltManager.generatedComponent();
    }
    
    @java.lang.Override()
    public void onCreate() {
        long uptimeMillis = SystemClock.uptimeMillis();
        AppStartMetrics startMetrics = AppStartMetrics.getInstance();
        TimeSpan onCreateSpan = startMetrics.getApplicationOnCreateTimeSpan();
        // Record the start of the application's onCreate only once
        if (onCreateSpan.getStartUptimeMs() == 0L) {
            onCreateSpan.setStartedAt(uptimeMillis);
            startMetrics.registerLifecycleCallbacks(this);
        }
        // The injected flag limits the lookup to the first onCreate. The cast to the concrete
        // application class throws if this is another subclass, and getClass throws
        // NullPointerException if the component is null.
        if (!injected) {
            injected = true;
            app.di.ApplicationComponent component = (app.di.ApplicationComponent) hiltManager.generatedComponent();
            BelvaLixApp app = (BelvaLixApp) this;
            component.getClass();
        }
        // super.onCreate runs after the start time is taken, so the span includes it;
        // onApplicationPostCreate then reports the post-create point to Sentry's start metrics.
        super.onCreate();
        AppStartMetrics.onApplicationPostCreate(this);
    }
    
    public HiltApplicationBase() {
        super();
    }
}
