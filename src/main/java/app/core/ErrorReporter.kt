/*
 * Holds app-wide helpers that send a message to Sentry tagged with the stored user id, mask
 * account numbers for display and show a single progress dialog. appContext must be assigned
 * before captureMessage runs.
 */
package app.core

import android.content.Context
import androidx.fragment.app.FragmentManager
import io.sentry.Sentry
import io.sentry.SentryLevel

object ErrorReporter {
    lateinit var appContext: Context

    fun captureMessage(message: String, context: String, details: Map<String, Any?>? = null) {
        val level = SentryLevel.ERROR
        try {
            // If appContext is unassigned, this access throws and the catch below drops the report
            // silently.
            val preferences = appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            val userId = preferences.getString("userId", "")
            val scopeCallback = MessageScope(userId, context, level, details)
            val hub = Sentry.getCurrentScopes()
            hub.javaClass
            hub.captureMessage(message, SentryLevel.INFO, scopeCallback)
        } catch (e: Exception) {
            // Failures while reporting are ignored.
        }
    }

    fun maskAccount(accountNumber:String?): String {
        // A null input gives "", and strings of four characters or fewer come back unmasked.
        return if (accountNumber == null || accountNumber.length == 0 || accountNumber.length <= 4) {
            accountNumber ?: ""
        } else {
            // Every character except the last four becomes an asterisk, so "12345678" gives
            // "****5678".
            java.lang.String.join(
                "",
                "*".repeat(accountNumber.length - 4),
                accountNumber.substring(accountNumber.length - minOf(accountNumber.length, 4))
            )
        }
    }

    fun showProgressDialog(fragmentManager: FragmentManager) {
        // The tag lookup keeps repeated calls from stacking a second progress dialog.
        if (fragmentManager.findFragmentByTag("ProgressDialogFragment") == null) {
            val progressDialogFragment = ProgressDialogFragment()
            val bundle = android.os.Bundle()
            bundle.putInt("layout_id", com.belvalix.R.layout.progress_dialog)
            progressDialogFragment.setArguments(bundle)
            progressDialogFragment.show(fragmentManager, "ProgressDialogFragment")
        }
    }
}
