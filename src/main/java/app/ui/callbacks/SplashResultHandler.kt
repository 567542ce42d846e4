/*
 * Handles API results for the splash screen. Kinds 0 to 2 forward the result to
 * SplashActivity.handleState. Any other kind reads a success payload as an AppUpdate and picks, in
 * order, a server-down dialog, a force-update dialog, a soft-update dialog, or the login-status
 * check. Those choices use the sign of activity.compareVersions on the installed version against
 * each minimum, and an error carrying a message shows an attempts dialog.
 */
package app.ui.callbacks

import android.os.Bundle
import com.belvalix.R
import com.belvalix.models.AppUpdate
import com.belvalix.ui.SplashActivity
import app.core.AttemptsDialog
import app.dialog.showDialog
import api.ApiResult
import api.ErrorResult
import api.SuccessResult

class SplashResultHandler(private val activity: SplashActivity, private val kind: Int): (Any?) -> Unit {
    override fun invoke(data: Any?) {
        val x = data as ApiResult
        // Kinds 0 to 2 hand the state to the activity; any other kind handles the app update response.
        when (kind) {
            // Any kind outside 0 to 2, such as 3, falls through to the update handling below.
            0, 1, 2 -> {
                SplashActivity.handleState(activity, x)
                return
            }
        }
        when(x) {
            is SuccessResult -> {
                val appUpdate = x.data as AppUpdate

                if (appUpdate.serverDown == true) {
                    // serverDownMessage and the version fields are force-unwrapped, so a payload
                    // missing them throws NullPointerException.
                    val message = appUpdate.serverDownMessage!!
                    val title = activity.resources.getString(R.string.server_down_title)
                    AttemptsDialog().apply {
                        arguments = Bundle().apply {
                            putInt("attemptsLeft", 4)
                            putInt("currentAttempt", 1)
                            putString("message", message)
                            putString("messageTitle", title)
                        }
                        onConfirm = {

                        }
                    }.show(activity.supportFragmentManager, "OtpErrorDialog")
                    // return keeps a server-down response from also running the version checks or
                    // the login check.
                    return
                }
                else if (activity.compareVersions(activity.appVersion!!, appUpdate.minimumForceUpdateAllowedAndroidAppVersion!!) < 0) {
                    // Below the force minimum, the dialog gets true as its third argument and a
                    // single action of kind 0.
                    activity.showDialog(
                        activity.resources.getString(R.string.force_update_title),
                        activity.resources.getString(R.string.force_update_message),
                        true,
                        SplashActions(activity, 0), null
                    )
                }
                else if (activity.compareVersions(activity.appVersion!!, appUpdate.minimumForceUpdateAllowedAndroidAppVersion!!) >= 0 &&
                    activity.compareVersions(activity.appVersion!!, appUpdate.minimumSoftUpdateAllowedAndroidAppVersion!!) < 0) {
                    // This range needs compareVersions to return zero or more against the force
                    // minimum and a negative value against the soft minimum, for example 1 and -1;
                    // the dialog gets false and actions of kinds 1 and 2.
                    activity.showDialog(
                        activity.resources.getString(R.string.force_update_title),
                        activity.resources.getString(R.string.force_update_message),
                        false,
                        SplashActions(activity, 1),
                        SplashActions(activity, 2)
                    )
                }
                else {
                    // Only a version at or above both minimums reaches the login check, and no
                    // dialog is shown on this path.
                    activity.checkLoginStatus()
                }
            }
            is ErrorResult -> {
                val title = activity.resources.getString(R.string.error_title)
                val message = x.responseMessage
                // An error with no responseMessage shows nothing and leaves the splash screen as
                // it is.
                if (message != null) {
                    AttemptsDialog().apply {
                        arguments = Bundle().apply {
                            putInt("attemptsLeft", 4)
                            putInt("currentAttempt", 1)
                            putString("message", message)
                            putString("messageTitle", title)
                        }
                        onConfirm = {

                        }
                    }.show(activity.supportFragmentManager, "OtpErrorDialog")
                }
            }
            else -> {}
        }
    }
}
