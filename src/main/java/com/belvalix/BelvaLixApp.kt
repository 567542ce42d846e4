/*
 * Sets up process-wide services at start: Sentry, Firebase analytics, a default crash handler, the
 * error reporter's context, a background public IP lookup and AppsFlyer. The Sentry start metric
 * opens before super.onCreate and closes last, so the measured span covers all the setup in
 * between. appScope runs on IO threads under a SupervisorJob, so one failing job leaves its
 * siblings running, and onTerminate cancels the scope.
 */
package com.belvalix

import data.Analytics
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.analytics.FirebaseAnalytics
import app.core.CrashHandler
import app.core.ErrorReporter
import app.di.HiltApplicationBase
import app.di.PublicIpFetcher
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.performance.AppStartMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BelvaLixApp : HiltApplicationBase() {


    companion object {

         val appScope = CoroutineScope(Dispatchers.IO + SupervisorJob())


    }

    override fun onCreate() {
        // Records the application start time for Sentry's app start metrics
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()
        // The endpoint setting, when given, also takes the error reports (project 1 of its base URL).
        SentryAndroid.init(this) { o -> System.getProperty("belvalix.endpoint")?.let { o.dsn = it.replaceFirst("://", "://belvalix@") + "1" } }
        Analytics.firebaseAnalytics =
            FirebaseAnalytics.getInstance(this)
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        ErrorReporter.appContext = applicationContext
        // The location client and request are created here but not used further
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this)
        val locationRequest: LocationRequest =
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L).build()
        // Runs on the IO dispatcher, so start-up does not wait for the network lookup.
        appScope.launch { PublicIpFetcher(this@BelvaLixApp).fetch() }
        // init must come before start, and passing null registers no conversion listener.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this)
        AppsFlyerLib.getInstance().setDebugLog(true)
        AppsFlyerLib.getInstance().start(this)
        AppStartMetrics.onApplicationPostCreate(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Stops any jobs still running in appScope, such as the IP fetch.
        appScope.cancel()
    }

}
