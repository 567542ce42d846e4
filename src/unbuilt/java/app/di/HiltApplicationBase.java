package app.di;

import android.app.Application;
import android.os.SystemClock;

import com.belvalix.BelvaLixApp;

public abstract class HiltApplicationBase extends android.app.Application implements app.component.ComponentManager {
    public final dagger.hilt.android.internal.managers.ApplicationComponentManager hiltManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new io.sentry.hints.i_2());
    public boolean injected = false;
    
    @java.lang.Override()
    public final java.lang.Object generatedComponent() {
        return hiltManager.generatedComponent();
    }
    
    @java.lang.Override()
    public void onCreate() {
        io.sentry.android.core.performance.f_2 startMetricsInstance = io.sentry.android.core.performance.f_2.y;
        // Time is read first, so the recorded start excludes the injection and super.onCreate work
        // below.
        long uptimeMillis = SystemClock.uptimeMillis();
        io.sentry.android.core.performance.f_2 startMetrics = io.sentry.android.core.performance.f_2.b();
        io.sentry.android.core.performance.g_2 onCreateSpan = startMetrics.n;
        // Record the start of the application's onCreate only once
        if (onCreateSpan.i == 0L) {
            onCreateSpan.d(uptimeMillis);
            startMetrics.g(this);
        }
        // The flag keeps this block to one run per instance, even if onCreate is reached again.
        if (!injected) {
            injected = true;
            app.di.ApplicationComponent component = (app.di.ApplicationComponent) hiltManager.generatedComponent();
            BelvaLixApp app = (BelvaLixApp) this;
            // getClass() only makes a null component fail fast. No members are set on the
            // application here.
            component.getClass();
        }
        // Order matters: super.onCreate runs after the component exists, and the closing metrics
        // call runs after super.
        super.onCreate();
        io.sentry.android.core.performance.f_2.c(this);
    }
    
    public HiltApplicationBase() {
        super();
    }
}
