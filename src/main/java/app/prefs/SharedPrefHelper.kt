package app.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own preferences file, "AppPrefs", where the sign-in token (xcc-auth), the user id and
 * the advertising id are kept.
 */
class SharedPrefHelper(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
}
