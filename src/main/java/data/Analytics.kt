package data

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's event log: plain events go to Firebase Analytics, events tied to the user's
 * advertising id go to AppsFlyer with the calling context.
 */
object Analytics {
    /** Set once in BelvaLixApp.onCreate; events logged before that are dropped. */
    var firebaseAnalytics: FirebaseAnalytics? = null

    fun logEvent(eventName: String) {
        firebaseAnalytics?.logEvent(eventName, null)
    }

    fun logUserEvent(context: Context, adId: String, eventName: String) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, mapOf<String, Any>("advertising_id" to adId))
    }
}
