package app.core

import android.content.Context
import com.belvalix.BelvaLixApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.sentry.Sentry

/**
 * Uncaught exception handler that reports crashes to Crashlytics and Sentry.
 * The previous default handler is always called afterwards with the original exception.
 */
class CrashHandler(val app: BelvaLixApp) : Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so this must be built before being installed as the default
     * handler.
     */
    val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(exception)
            val preferences = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            // An empty user id is sent if none is stored.
            val userId = preferences.getString("userId", "")
            Sentry.captureException(exception, CrashScope(userId, 7))
        } catch (e: Exception) {
            // A reporting error is not passed on; the previous handler gets the original crash.
        } finally {
            defaultHandler?.uncaughtException(thread, exception)
        }
    }


}
