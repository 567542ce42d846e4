/*
 * Turns results delivered to the repayment screen into UI changes, and the constructor's index
 * fixes which kind of result one instance handles. Index 0 handles the loan repayment details. It
 * toggles loading and the pay button, stores the model on the activity, and then routes by loan
 * status to a closed-loan dialog, the mark-for-closure screen or a filled-in due card. Index 1
 * handles the pay-in request: codes 500 and 105 are reported and can show a dialog, while code 0
 * opens the payment kit with the returned access key. Every other index hands the result to
 * ActivityRepayment.handleStateResponse.
 */
package app.ui.callbacks

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvalix.R
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.models.PayInResponseModel
import com.belvalix.ui.ActivityMarkForClosure
import com.belvalix.ui.ActivityRepayment
import com.easebuzz.payment.kit.PWECouponsActivity
import androidx.core.content.ContextCompat
import api.ErrorResult
import api.ApiDefaults
import api.SuccessResult
import app.core.ErrorReporter
import app.core.AttemptsDialog as OtpErrorDialog
import app.core.OtpSuccessDialog
import data.Analytics
import java.text.SimpleDateFormat
import java.util.Locale

/** Observers of [ActivityRepayment] results; [index] selects which result is handled. */
class RepaymentObserver(
    private val activity: ActivityRepayment,
    private val index: Int,
) : (Any) -> Unit {
    /**
     * Dispatches first on index and then on the runtime type of result. Under indexes 0 and 1, a
     * result that is none of ApiDefaults, SuccessResult or ErrorResult falls to the empty else
     * branch and changes nothing.
     */
    override fun invoke(result: Any) {
        when (index) {
            // Loan repayment details
            0 -> {
                when (result) {
                    is ApiDefaults -> {
                        // An ApiDefaults result is treated as the request being in flight: the
                        // loading dialog shows and the pay button stays disabled until a
                        // SuccessResult or ErrorResult enables it again.
                        activity.loadingDialog.showLoading()
                        activity.binding.payButton.isEnabled = false
                    }

                    is SuccessResult -> {
                        activity.binding.payButton.isEnabled = true
                        activity.loadingDialog.hideLoading()
                        // The cast assumes this instance only receives repayment-details data; any
                        // other data type throws ClassCastException here.
                        val model = result.data as LoanRepaymentModel
                        val loanStatus = model.loanStatus
                        // The model is stored before the status switch, so the activity holds it
                        // even when the loan is closed or the screen is left. A status other than
                        // the three below stores the model and changes no views.
                        activity.loanRepaymentModel = model
                        when (loanStatus) {
                            "CLOSED" -> {
                                val message = activity.resources.getString(R.string.loan_closed_message)
                                val messageTitle = activity.resources.getString(R.string.loan_closed_title)
                                // Shows the closed-loan message through OtpSuccessDialog's
                                // arguments, and the dialog's retry callback invokes a
                                // RepaymentWorkflowAction built with index 0.
                                val dialog = OtpSuccessDialog()
                                dialog.arguments = Bundle().apply {
                                    putInt("attemptsLeft", 4)
                                    putString("message", message)
                                    putString("messageTitle", messageTitle)
                                    putInt("currentAttempt", 1)
                                }
                                dialog.onRetryClick = { RepaymentWorkflowAction(activity, 0)() }
                                dialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                            }

                            "MARKED_FOR_CLOSURE" -> {
                                // Finishing right after starting the mark-for-closure screen
                                // removes this activity from the back stack, so Back does not
                                // return to it.
                                val intent = Intent(activity, ActivityMarkForClosure::class.java)
                                activity.startActivity(intent)
                                activity.finish()
                            }

                            "ACTIVE" -> {
                                // Only the timeline statuses ACTIVE and OVERDUE update the card; a
                                // null loanDetails or any other status leaves the views as they
                                // were. The two branches set the same text fields and differ only
                                // in banner visibility, button tint and badge drawable.
                                when (model.loanDetails?.loanTimelineStatus) {
                                    "ACTIVE" -> {
                                        activity.binding.overdueBanner.visibility = View.GONE
                                        activity.binding.payButton.backgroundTintList =
                                            ContextCompat.getColorStateList(activity, R.color.buttonActive)
                                        activity.binding.daysBadge.background =
                                            activity.resources.getDrawable(R.drawable.badge_active)
                                        // The amount gets a rupee sign prefix and is written to
                                        // both the due view and the total view.
                                        activity.binding.daysBadge.text = model.loanDetails?.emiDueDays
                                        activity.binding.dueAmountView.text =
                                            "₹${model.loanDetails?.emiDueAmount}"
                                        activity.binding.nameView.text = model.loanDetails?.customerName
                                        activity.binding.totalAmountView.text =
                                            "₹${model.loanDetails?.emiDueAmount}"
                                        // Reformats the server's year-month-day text into
                                        // day-month-year with the same fields. A null date leaves
                                        // the view text null, and text that does not match the
                                        // input pattern makes parse throw ParseException.
                                        activity.binding.dueDateView.text =
                                            model.loanDetails?.emiDueDate?.let { dateFromBorrower ->
                                                val inputFormat =
                                                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                                val outputFormat =
                                                    SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                                                val date = inputFormat.parse(dateFromBorrower)!!
                                                outputFormat.format(date)
                                            }
                                    }

                                    "OVERDUE" -> {
                                        // The overdue card shows the banner and uses the overdue
                                        // tint and badge; its text fields and date conversion
                                        // match the ACTIVE branch above.
                                        activity.binding.overdueBanner.visibility = View.VISIBLE
                                        activity.binding.payButton.backgroundTintList =
                                            ContextCompat.getColorStateList(activity, R.color.buttonOverdue)
                                        activity.binding.daysBadge.background =
                                            activity.resources.getDrawable(R.drawable.badge_overdue)
                                        activity.binding.daysBadge.text = model.loanDetails?.emiDueDays
                                        activity.binding.dueAmountView.text =
                                            "₹${model.loanDetails?.emiDueAmount}"
                                        activity.binding.nameView.text = model.loanDetails?.customerName
                                        activity.binding.totalAmountView.text =
                                            "₹${model.loanDetails?.emiDueAmount}"
                                        activity.binding.dueDateView.text =
                                            model.loanDetails?.emiDueDate?.let { dateFromBorrower ->
                                                val inputFormat =
                                                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                                val outputFormat =
                                                    SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                                                val date = inputFormat.parse(dateFromBorrower)!!
                                                outputFormat.format(date)
                                            }
                                    }
                                }
                            }
                        }
                    }

                    is ErrorResult -> {
                        activity.binding.payButton.isEnabled = true
                        activity.loadingDialog.hideLoading()
                    }

                    else -> {}
                }
            }

            // Pay-in request
            1 -> {
                when (result) {
                    is ApiDefaults -> {
                        // Here the in-flight state only disables the pay button and does not show
                        // the loading dialog, though success and error both call hideLoading.
                        activity.binding.payButton.isEnabled = false
                    }

                    is SuccessResult -> {
                        activity.binding.payButton.isEnabled = true
                        activity.loadingDialog.hideLoading()
                        // responseCode picks the outcome: 500 and 105 are reported as failures, 0
                        // opens the payment kit, and any other code only enables the button and
                        // hides loading.
                        val model = result.data as PayInResponseModel
                        when (model.responseCode) {
                            500 -> {
                                val responseMessage = model.responseMessage
                                // The report text always includes the code and puts an empty
                                // string in place of a missing message, so the failure is reported
                                // even when there is nothing to show the user.
                                val errorMessage = activity.getString(
                                    R.string.payment_error_format,
                                    "500",
                                    responseMessage ?: ""
                                )
                                val errorTitle = activity.getString(R.string.payment_error_title)
                                ErrorReporter.captureMessage(errorMessage, errorTitle)
                                // The failure dialog appears only when the server sent a message,
                                // and its retry callback is empty, so retry starts no new request.
                                if (responseMessage != null) {
                                    val messageTitle =
                                        activity.resources.getString(R.string.payment_failed_title)
                                    val dialog = OtpErrorDialog()
                                    dialog.arguments = Bundle().apply {
                                        putInt("attemptsLeft", 4)
                                        putString("message", responseMessage)
                                        putString("messageTitle", messageTitle)
                                        putInt("currentAttempt", 1)
                                    }
                                    dialog.onRetryClick = {}
                                    dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                }
                            }

                            105 -> {
                                val responseMessage = model.responseMessage
                                // Code 105 follows the same report-then-dialog steps as 500 and
                                // differs only in the code written into the report text.
                                val errorMessage = activity.getString(
                                    R.string.payment_error_format,
                                    "105",
                                    responseMessage ?: ""
                                )
                                val errorTitle = activity.getString(R.string.payment_error_title)
                                ErrorReporter.captureMessage(errorMessage, errorTitle)
                                if (responseMessage != null) {
                                    val messageTitle =
                                        activity.resources.getString(R.string.payment_failed_title)
                                    val dialog = OtpErrorDialog()
                                    dialog.arguments = Bundle().apply {
                                        putInt("attemptsLeft", 4)
                                        putString("message", responseMessage)
                                        putString("messageTitle", messageTitle)
                                        putInt("currentAttempt", 1)
                                    }
                                    dialog.onRetryClick = {}
                                    dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                }
                            }

                            0 -> {
                                // On code 0 the pay-now event is logged both to Analytics and as a
                                // user event tied to the advertising id, before the kit opens.
                                Analytics.logEvent("pay_now_button_clicked")
                                Analytics.logUserEvent(
                                    activity,
                                    activity.advertisingId.toString(),
                                    "pay_now_button_clicked"
                                )
                                // Open the payment kit with the access key from the pay-in response
                                val intent = Intent(activity.baseContext, PWECouponsActivity::class.java)
                                // REORDER_TO_FRONT brings an existing kit activity in the task to
                                // the front instead of starting a second one.
                                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                // access_key carries response.data from the pay-in response, and
                                // pay_mode is always set to production.
                                intent.putExtra("access_key", model.response?.data)
                                intent.putExtra("pay_mode", "production")
                                // Started with activity.activityLauncher rather than
                                // startActivity, so any result comes back through that launcher.
                                activity.activityLauncher.launch(intent)
                            }
                        }
                    }

                    is ErrorResult -> {
                        // A failed pay-in request only enables the button and hides loading; no
                        // report is made and no dialog is shown.
                        activity.binding.payButton.isEnabled = true
                        activity.loadingDialog.hideLoading()
                    }

                    else -> {}
                }
            }

            // Indexes 2, 3 and every other value all pass the raw result to
            // ActivityRepayment.handleStateResponse without inspecting it.
            2 -> ActivityRepayment.handleStateResponse(activity, result)

            3 -> ActivityRepayment.handleStateResponse(activity, result)

            else -> ActivityRepayment.handleStateResponse(activity, result)
        }
    }
}
