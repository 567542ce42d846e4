/*
 * Reacts to one API result on the repayment summary screen. When kind is 0 it steps the pay button
 * and loading dialog through the request's states. On success it branches on the response code:
 * code 0 logs analytics and launches the payment kit's activity with the access key through the
 * screen's launcher. Codes 500 and 105 report the error and show an attempts dialog. Any other
 * kind forwards the result unchanged to ActivityRepaymentSummary.handleState, and the cast of data
 * to ApiResult throws ClassCastException for anything else.
 */
package app.ui.callbacks

import android.content.Intent
import com.belvalix.R
import com.belvalix.models.PayInResponseModel
import com.belvalix.ui.ActivityRepaymentSummary
import com.easebuzz.payment.kit.PWECouponsActivity
import data.Analytics
import app.core.AttemptsDialog
import app.core.ErrorReporter
import api.ApiResult
import api.ApiDefaults
import api.ErrorResult
import api.SuccessResult
import android.os.Bundle

/**
 * kind is fixed at construction, so one instance takes the same branch on every call.
 */
class RepaymentResultHandler(private val summary: ActivityRepaymentSummary, private val kind: Int): (Any?) -> Unit {
    override fun invoke(data: Any?) {
        val x = data as ApiResult
        // Kind 0 handles the pay-in response; any other kind hands the state to the activity.
        if (kind != 0) {
            ActivityRepaymentSummary.handleState(summary, x)
            return
        }
        when(x) {
            is ApiDefaults -> {
                // ApiDefaults disables the pay button, and only the SuccessResult and ErrorResult
                // branches turn it back on.
                summary.binding.payButton.isEnabled = false
            }
            is SuccessResult -> {
                summary.loadingDialog.dismiss()
                summary.binding.payButton.isEnabled = true
                // The payload cast assumes a success here always carries a PayInResponseModel; any
                // other type throws after the dialog has already been dismissed.
                val response = x.data as PayInResponseModel
                // Codes other than 0, 500 and 105 match no branch, so the only effect is the
                // dismissed dialog and the re-enabled button.
                when(response.responseCode) {
                    0 -> {
                        Analytics.logEvent("pay_now_button_clicked_from_summary")
                        Analytics.logUserEvent(summary, summary.advertisingId.toString(),
                            "pay_now_button_clicked_from_summary")
                        // The access key is null when response or its data is null, and it is
                        // still put into the intent as a null extra.
                        val access_Key = response.response?.data
                        val payMode = "production"
                        Intent(summary.baseContext, PWECouponsActivity::class.java).also {
                            // REORDER_TO_FRONT brings an existing instance of the activity forward
                            // instead of stacking a new one.
                            it.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            it.putExtra("access_key", access_Key)
                            it.putExtra("pay_mode", payMode)
                            // launcher is force-unwrapped, so it must be set on the activity
                            // before a code-0 response arrives or this throws
                            // NullPointerException.
                            summary.launcher!!.launch(it)
                        }
                    }
                    500 -> {
                        val responseMessage = response.responseMessage
                        // The report text uses the format string with the code and the server
                        // message, falling back to an empty string for a null message, so a report
                        // is sent even when no dialog follows.
                        val message = summary.getString(R.string
                            .error_code_message_string_format, "500",
                            responseMessage ?: "")
                        val category = summary.getString(R.string.api_error_category)
                        ErrorReporter.captureMessage(message, category)

                        // A null server message is reported but shows no dialog.
                        if (responseMessage != null) {
                            val title = summary.resources.getString(R.string.error_title)
                            // The dialog starts at attempt 1 with 4 left, and its onConfirm does
                            // nothing.
                            AttemptsDialog().apply {
                                arguments = Bundle().apply {
                                    putInt("attemptsLeft", 4)
                                    putInt("currentAttempt", 1)
                                    putString("message", responseMessage)
                                    putString("messageTitle", title)
                                }
                                onConfirm = {

                                }
                            }.show(summary.supportFragmentManager, "OtpErrorDialog")
                        }
                    }
                    // Code 105 follows the same steps as 500 and differs only in the code written
                    // into the reported message.
                    105 -> {
                        val responseMessage = response.responseMessage
                        val message = summary.getString(R.string
                            .error_code_message_string_format,
                            "105", responseMessage ?: "")
                        val category = summary.getString(R.string.api_error_category)
                        ErrorReporter.captureMessage(message, category)

                        if (responseMessage != null) {
                            val title = summary.resources.getString(R.string.error_title)
                            AttemptsDialog().apply {
                                arguments = Bundle().apply {
                                    putInt("attemptsLeft", 4)
                                    putInt("currentAttempt", 1)
                                    putString("message", responseMessage)
                                    putString("messageTitle", title)
                                }
                                onConfirm = {

                                }
                            }.show(summary.supportFragmentManager, "OtpErrorDialog")
                        }
                    }
                }
            }
            is ErrorResult -> {
                // An error result re-enables the button and dismisses the dialog without showing
                // any message.
                summary.binding.payButton.isEnabled = true
                summary.loadingDialog.dismiss()
            }
            else -> {}
        }
    }
}
