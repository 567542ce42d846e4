/*
 * Reacts to API results pushed to it as an untyped value, where action picks the flow: 0 handles
 * OTP verification, 1 handles resend, and any other value is passed to OTPActivity.handleState.
 * Each flow casts the value to ApiResult and branches on loading (ApiDefaults), success and error.
 * A successful verification stores the auth header in pendingStep and in preferences, then asks
 * the view model for the state of pendingStep. An error opens an AttemptsDialog.
 */
package app.ui.callbacks

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.content.edit
import com.belvalix.R
import com.belvalix.ui.OTPActivity
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.ErrorReporter

class OtpResponseHandler(private val activity: OTPActivity, private val action: Int) : Function1<Any?, Unit> {
    override fun invoke(it: Any?) {
        when (action) {
            0 -> {
                // This cast throws ClassCastException when the value is null or not an ApiResult.
                val response = it as ApiResult
                when (response) {
                    is ApiDefaults -> {
                        activity.binding.verifyButton.isEnabled = false
                        activity.loadingDialog.showLoading()
                    }
                    is SuccessResult -> {
                        // A safe cast, so headers that are not a map produce a null authHeader and
                        // fall into the error-report branch.
                        val headers = response.headers as? Map<String, String>
                        val authHeader = headers?.get("xcc-auth")
                        // This is set before the check, so pendingStep can be null or empty here,
                        // and the getState call below still runs with that value.
                        activity.pendingStep = authHeader
                        if (authHeader.isNullOrEmpty()) {
                            ErrorReporter.captureMessage(
                                context = activity.getString(R.string.incomplete_authentication_header),
                                message = activity.getString(R.string.authentication_header_missing_after_successful_call)
                            )
                        } else {
                            // Mode 0 is MODE_PRIVATE.
                            val preferences: SharedPreferences = activity.getSharedPreferences("AppPrefs", 0)
                            // These three edit blocks each save their own change, so they are
                            // stored separately rather than as one batch.
                            preferences.edit { putString("xcc-auth", authHeader) }
                            preferences.edit { putBoolean("user_logged_in", true) }
                            preferences.edit { putString("customer_mobile_number", activity.mobileNumber) }
                            // The number screen closes once the code is verified.
                            activity.setResult(Activity.RESULT_OK)
                        }
                        // This runs on both branches, so the state is requested even when the auth
                        // header is missing.
                        activity.viewModel.getState(activity.pendingStep)
                    }
                    is ErrorResult -> {
                        activity.loadingDialog.hideLoading()
                        val message = response.responseMessage ?: "Unknown Error"
                        val messageTitle = activity.resources.getString(R.string.login_error_message)
                        val dialog = AttemptsDialog()
                        val bundle = Bundle()
                        // The attempt counts are fixed values, not counted, so each failure opens
                        // the dialog with the same numbers.
                        bundle.putInt("attemptsLeft", 4)
                        bundle.putString("message", message)
                        bundle.putString("messageTitle", messageTitle)
                        bundle.putInt("currentAttempt", 1)
                        dialog.arguments = bundle
                        // Retrying only turns the verify button back on; the user has to tap
                        // verify again to resend the code.
                        dialog.onRetryClick = OtpSessionLambda(activity, 1)
                        dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                    }
                }
            }
            1 -> {
                val response = it as ApiResult
                when (response) {
                    is ApiDefaults -> activity.loadingDialog.showLoading()
                    is SuccessResult -> {
                        activity.loadingDialog.hideLoading()
                        activity.showMessage("OTP ReSent!")
                    }
                    is ErrorResult -> {
                        activity.loadingDialog.hideLoading()
                        val message = response.responseMessage ?: "Unknown Error"
                        val messageTitle = activity.resources.getString(R.string.login_error_message)
                        val dialog = AttemptsDialog()
                        val bundle = Bundle()
                        bundle.putInt("attemptsLeft", 4)
                        bundle.putString("message", message)
                        bundle.putString("messageTitle", messageTitle)
                        bundle.putInt("currentAttempt", 1)
                        dialog.arguments = bundle
                        // The retry does nothing here because the resend path never turns any
                        // button off.
                        dialog.onRetryClick = {}
                        dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                    }
                }
            }
            // Actions 2, 3 and every other value do the same thing.
            2 -> OTPActivity.handleState(activity, it as ApiResult)
            3 -> OTPActivity.handleState(activity, it as ApiResult)
            else -> OTPActivity.handleState(activity, it as ApiResult)
        }
    }
}
