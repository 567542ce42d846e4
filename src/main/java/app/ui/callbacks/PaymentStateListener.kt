/*
 * Routes the payment-success screen according to the customer workflow state returned by an API
 * call. It receives a loading marker (ApiDefaults), a SuccessResult or an ErrorResult, and updates
 * the shared loading dialog, root enablement and status polling owned by ActivityPaymentSuccess. A
 * success that is ALLOWED is dispatched first on its state and then on its module name. Most
 * outcomes open another screen and finish this one. PROCESSING instead restarts polling, so this
 * listener is called again with the next poll's result.
 */
package app.ui.callbacks

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.state.SavedBankAccounts
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityFinalDisbursal
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityMarkForClosure
import com.belvalix.ui.ActivityPaymentSuccess
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.ActivityWelcome

/**
 * Used as a plain function callback; mode selects one of two near-identical branches, and any mode
 * other than 0 takes the second branch, which hands a literal 1 rather than mode itself to the
 * retry actions.
 */
class PaymentStateListener(private val activity: ActivityPaymentSuccess, private val mode: Int) : (Any) -> Unit {

    /**
     * A value that is none of the three result types falls through both branches and does nothing.
     */
    override fun invoke(it: Any) {

        if (mode == 0) {

            if (it is ApiDefaults) {
                // Only mode 0 shows the loading dialog here; the other branch only disables the
                // root view while the request runs.
                activity.loadingDialog.show()
                activity.binding.root.isEnabled = false
            } else if (it is SuccessResult) {
                activity. binding.root.isEnabled = true
                activity.loadingDialog.dismiss()
                // Polling is stopped on every success before the state is read, so only the
                // PROCESSING case below keeps it alive by starting it again.
                activity.cancelStatusPolling()
                // Unchecked cast: data must be a CustomerStateResponse or this throws
                // ClassCastException.
                val result = it.data as CustomerStateResponse
                // A missing module name becomes "Unknown", which matches no module case, so
                // WAITING_FOR_INPUT shows the unhandled-step toast and TERMINATED opens
                // ActivityLoanRejection.
                val moduleName = result.response?.data?.module?.name ?: "Unknown"
                val moduleStatus = result.response?.data?.atrWorkflowModuleStatus
                // Any status other than ALLOWED or ATTR_SERVER_INTERRUPTED changes nothing beyond
                // the dialog and polling work already done above.
                if (moduleStatus == "ALLOWED") {
                    // A null state or a state not listed below is ignored, and this screen stays
                    // open with polling stopped.
                    result.response?.data?.state?.let { state ->
                        when (state) {
                            "WAITING_FOR_INPUT" -> {
                                activity.loadingDialog.dismiss()
                                activity. cancelStatusPolling()
                                when (moduleName) {
                                    "loan-offer-display", "aadhaar-details-display", "confirm-pan", "capture-bank-details" -> {

                                        val savedList = result.response?.data?.module?.data?.bankAccounts
                                        // A null list and an empty list both lead to
                                        // ActivityBankAccountDetails, and in that case
                                        // SavedBankAccounts is not written, so it keeps any list
                                        // stored by an earlier call.
                                        if (!savedList.isNullOrEmpty()) {
                                            // Saved accounts are handed over to ActivityBankList
                                            SavedBankAccounts.accounts = savedList
                                            activity.startActivity(Intent(activity, ActivityBankList::class.java))
                                        } else {
                                            activity.startActivity(Intent(activity, ActivityBankAccountDetails::class.java))
                                        }
                                        // Finishing after the start removes this screen from the
                                        // back stack, so Back from the next screen does not return
                                        // to the payment result.
                                        activity.finish()
                                    }

                                    "create-customer" -> {
                                        activity.startActivity(Intent(activity, ActivityWelcome::class.java))
                                        activity.finish()
                                    }


                                    "external-fund-transfer" -> {
                                        val startIntent = Intent(activity, ActivityFinalDisbursal::class.java)
                                        // The next screen receives the string extra loan_status
                                        // with the value "process".
                                        startIntent.putExtra("loan_status", "process")
                                        activity.startActivity(startIntent)
                                        activity.finish()
                                    }

                                    else -> {
                                        // The screen is not finished and polling is already
                                        // cancelled, so no further state update arrives from this
                                        // path.
                                        Toast.makeText(activity, "Unhandled Step: $moduleName", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }

                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                activity.cancelStatusPolling()
                                activity.loadingDialog.dismiss()
                                val errorMessage = result.response?.data?.module?.error?.message
                                // With no error message, no dialog is shown and the screen is left
                                // idle with polling stopped.
                                if (errorMessage != null) {
                                    val errorDialog = AttemptsDialog()
                                    val dialogArgs = Bundle()
                                    // The dialog receives fixed values, attemptsLeft 4 and
                                    // currentAttempt 1, on every call rather than a count carried
                                    // between calls.
                                    dialogArgs.putInt("attemptsLeft", 4)
                                    dialogArgs.putString("message", errorMessage)
                                    dialogArgs.putString("messageTitle", activity.resources.getString(R.string.error))
                                    dialogArgs.putInt("currentAttempt", 1)
                                    errorDialog.arguments = dialogArgs
                                    // The retry handler receives the module name and mode 0, so
                                    // what a retry does depends on the step that failed.
                                    errorDialog.onRetryClick = PaymentErrorAction(activity, moduleName, 0)
                                    errorDialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                }
                            }

                            "PROCESSING" -> activity.startStatusPolling()
                            "TERMINATED" -> {
                                activity.loadingDialog.dismiss()
                                activity.cancelStatusPolling()


                                // In the terminated state the switch is on the module name, not on
                                // a separate loan status field, and any name not listed goes to
                                // ActivityLoanRejection.
                                when (moduleName) {
                                    "CLOSED" -> {
                                        val closedDialog = OtpSuccessDialog()
                                        val dialogArgs = Bundle()
                                        dialogArgs.putInt("attemptsLeft", 4)
                                        dialogArgs.putString("message", activity.resources.getString(R.string.msg_loan_closed_msg))
                                        dialogArgs.putString("messageTitle", activity.resources.getString(R.string.msg_loan_closed))
                                        dialogArgs.putInt("currentAttempt", 1)
                                        closedDialog.arguments = dialogArgs
                                        // Unlike the error dialog, this one is given no module
                                        // name, only the activity and mode 0.
                                        closedDialog.onRetryClick = PaymentWorkflowAction(activity, 0)
                                        // The dialog is shown over this screen without finishing
                                        // it, so whatever leaves the screen next comes from the
                                        // dialog's handler.
                                        closedDialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                    }

                                    "MARKED_FOR_CLOSURE" -> {
                                        activity.startActivity(Intent(activity, ActivityMarkForClosure::class.java))
                                        activity.finish()
                                    }

                                    "ACTIVE" -> {
                                        activity.startActivity(Intent(activity, ActivityRepayment::class.java))
                                        activity.finish()
                                    }

                                    else -> {
                                        activity.startActivity(Intent(activity, ActivityLoanRejection::class.java))
                                        activity.finish()
                                    }
                                }
                            }
                        }
                    }
                } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                    activity.loadingDialog.dismiss()
                    // The activity is not finished here, so it stays on the back stack beneath
                    // ActivityTechnicalIssue.
                    activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                }
            } else if (it is ErrorResult) {
                activity. binding.root.isEnabled = true
                // In mode 0 a failed call only restores the UI and shows no message.
                activity.loadingDialog.dismiss()
            }
        } else {
            if (it is ApiDefaults) {
                // The loading dialog is not shown on this branch, although later steps still
                // dismiss it.
                activity.binding.root.isEnabled = false
            } else if (it is SuccessResult) {
                activity.binding.root.isEnabled = true
                val result = it.data as CustomerStateResponse
                val state = result.response?.data?.state
                // Unlike mode 0, a missing module name becomes an empty string, which also matches
                // no module case.
                val moduleName = result.response?.data?.module?.name ?: ""
                val moduleStatus = result.response?.data?.atrWorkflowModuleStatus
                // In this branch an ALLOWED result with an unlisted state leaves polling running
                // and the loading dialog in place, because neither is touched before the state
                // switch.
                if (moduleStatus == "ALLOWED") {
                    state?.let { state ->
                        when (state) {
                            "WAITING_FOR_INPUT" -> {
                                activity.loadingDialog.dismiss()
                                activity. cancelStatusPolling()
                                when (moduleName) {
                                    "loan-offer-display", "aadhaar-details-display", "confirm-pan", "capture-bank-details" -> {

                                        val savedList = result.response?.data?.module?.data?.bankAccounts
                                        if (!savedList.isNullOrEmpty()) {
                                            // Saved accounts are handed over to ActivityBankList
                                            SavedBankAccounts.accounts = savedList
                                            activity.startActivity(Intent(activity, ActivityBankList::class.java))
                                        } else {
                                            activity.startActivity(Intent(activity, ActivityBankAccountDetails::class.java))
                                        }
                                        activity.finish()
                                    }


                                    "create-customer" -> {
                                        activity.startActivity(Intent(activity, ActivityWelcome::class.java))
                                        activity.finish()
                                    }


                                    "external-fund-transfer" -> {
                                        val startIntent = Intent(activity, ActivityFinalDisbursal::class.java)
                                        startIntent.putExtra("loan_status", "process")
                                        activity.startActivity(startIntent)
                                        activity.finish()
                                    }

                                    else -> {
                                        Toast.makeText(activity, "Unhandled Step: $moduleName", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }

                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                activity.loadingDialog.dismiss()
                                activity.cancelStatusPolling()
                                // Same outcome as the null check in mode 0: a missing message
                                // skips the dialog entirely.
                                result.response?.data?.module?.error?.message?.let { errorMessage ->
                                    val errorDialog = AttemptsDialog()
                                    val dialogArgs = Bundle()
                                    dialogArgs.putInt("attemptsLeft", 4)
                                    dialogArgs.putString("message", errorMessage)
                                    dialogArgs.putString("messageTitle", activity.resources.getString(R.string.error))
                                    dialogArgs.putInt("currentAttempt", 1)
                                    errorDialog.arguments = dialogArgs
                                    // The retry handler gets mode 1 here and not mode itself, so a
                                    // listener built with mode 2 still passes 1.
                                    errorDialog.onRetryClick = PaymentErrorAction(activity, moduleName, 1)
                                    errorDialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                }
                            }

                            "PROCESSING" -> {
                                activity.startStatusPolling()
                            }

                            "TERMINATED" -> {
                                activity.loadingDialog.dismiss()
                                activity.cancelStatusPolling()

                                when (moduleName) {
                                    "CLOSED" -> {
                                        val closedDialog = OtpSuccessDialog()
                                        val dialogArgs = Bundle()
                                        dialogArgs.putInt("attemptsLeft", 4)
                                        dialogArgs.putString("message", activity.resources.getString(R.string.msg_loan_closed_msg))
                                        dialogArgs.putString("messageTitle", activity.resources.getString(R.string.msg_loan_closed))
                                        dialogArgs.putInt("currentAttempt", 1)
                                        closedDialog.arguments = dialogArgs
                                        // Mode 1 is passed to the closure dialog's handler,
                                        // mirroring the error-dialog choice above.
                                        closedDialog.onRetryClick = PaymentWorkflowAction(activity, 1)
                                        closedDialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                    }

                                    "MARKED_FOR_CLOSURE" -> {
                                        activity.startActivity(Intent(activity, ActivityMarkForClosure::class.java))
                                        activity.finish()
                                    }

                                    "ACTIVE" -> {
                                        activity.startActivity(Intent(activity, ActivityRepayment::class.java))
                                        activity.finish()
                                    }

                                    else -> {
                                        activity.startActivity(Intent(activity, ActivityLoanRejection::class.java))
                                        activity.finish()
                                    }
                                }
                            }
                        }
                    }
                } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                    activity.loadingDialog.dismiss()
                    // Loading is dismissed but polling is not cancelled on this path.
                    activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                }
            } else if (it is ErrorResult) {
                activity. binding.root.isEnabled = true
                activity.loadingDialog.dismiss()
                // Only this branch tells the user about a failure, using the response message or
                // "Unknown error" when it is null.
                Toast.makeText(activity, it.responseMessage ?: "Unknown error", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
