/*
 * Turns each API result for the mark-for-closure screen into a loading-dialog change, a dialog or
 * a move to another screen. The constructor's stateType chooses how a success is read: 0 and 1
 * cast the data to CustomerStateResponse and route by workflow status, state and module name,
 * while any other value casts it to LoanRepaymentModel and routes by loan status. Both
 * customer-state branches share the host activity's loadingDialog and call cancelWork before
 * routing, and a PROCESSING state then calls launchClosureWork. Bank accounts are stored in the
 * SavedBankAccounts holder before the bank list screen starts.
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
import app.core.AttemptsDialog as OtpErrorDialog
import app.core.OtpSuccessDialog
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityFinalDisbursal
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityMarkForClosure
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.ActivityWelcome
import androidx.core.os.bundleOf
import actions.ErrorRetryAction

/**
 * Implements (Any) -> Unit, so an instance can be passed wherever a plain result callback is
 * expected; stateType is fixed per instance and picks both the loading behaviour and the type the
 * success data is cast to.
 */
class MarkForClosureStateHandler(
    private val activity: ActivityMarkForClosure,
    private val stateType: Int
) : (Any) -> Unit {

    /**
     * The cast below throws ClassCastException for anything that is not an ApiResult, so callers
     * must pass only ApiResult values.
     */
    override fun invoke(result: Any) {
        val apiResult = result as ApiResult

        // Used as a statement, so any ApiResult subtype not listed here is ignored and nothing
        // happens.
        when (apiResult) {

            is ApiDefaults -> {
                when (stateType) {
                    // Only stateType 0 shows the loader while a request is pending; every other
                    // value leaves the screen as it is.
                    0 -> activity.loadingDialog.show()
                    else -> { }
                }
            }

            is SuccessResult -> {
                // Dismissing first means every success route, including those that end with no
                // action, leaves the loader closed.
                activity.loadingDialog.dismiss()
                // Cancelling before the state is read means a PROCESSING response cancels the
                // current work and then relaunches it through launchClosureWork, rather than
                // stacking a second run.
                if (stateType == 0 || stateType == 1) {
                    activity.cancelWork()
                }

                when (stateType) {

                    0 -> {
                        // The success data must be a CustomerStateResponse for stateType 0, or the
                        // cast throws.
                        val response = (apiResult.data as CustomerStateResponse).response
                        // A missing module name becomes "Unknown", which matches no named case and
                        // so reaches the fallback branches: a toast under WAITING_FOR_INPUT, or
                        // the rejection screen under TERMINATED.
                        val moduleName = response?.data?.module?.name ?: "Unknown"
                        // orEmpty turns a null status into an empty string, which matches neither
                        // checked value, so the response is dropped after the loader and work are
                        // cleared.
                        val moduleStatus = response?.data?.atrWorkflowModuleStatus.orEmpty()
                        if (moduleStatus == "ALLOWED") {
                            val moduleState = response?.data?.state.orEmpty()
                            // A state other than the three listed produces no further action.
                            when (moduleState) {
                                "PROCESSING" -> activity.launchClosureWork()
                                "WAITING_FOR_INPUT" -> {
                                    activity.loadingDialog.dismiss()
                                    activity.cancelWork()
                                    val data = (apiResult.data as CustomerStateResponse).response?.data
                                    // For stateType 0, four module names all lead to the bank
                                    // account screens, while stateType 1 sends only
                                    // capture-bank-details there.
                                    when (moduleName) {
                                        "confirm-pan",
                                        "aadhaar-details-display",
                                        "loan-offer-display",
                                        "capture-bank-details" -> {
                                            val bankAccounts = data?.module?.data?.bankAccounts
                                            // Accounts are saved to the shared holder only when
                                            // the list is non-empty, before the list screen
                                            // starts; with none, the user goes to the account
                                            // details entry screen instead.
                                            if (!bankAccounts.isNullOrEmpty()) {
                                                SavedBankAccounts.accounts = bankAccounts
                                                activity.startActivity(Intent(activity, ActivityBankList::class.java))
                                            } else {
                                                activity.startActivity(Intent(activity, ActivityBankAccountDetails::class.java))
                                            }
                                            // Finishing removes this screen from the back stack,
                                            // so Back does not return to the closure screen.
                                            activity.finish()
                                        }
                                        "external-fund-transfer" -> {
                                            activity.startActivity(
                                                Intent(activity, ActivityFinalDisbursal::class.java).apply {
                                                    // Marks the disbursal screen with loan_status set to
                                                    // "process".
                                                    putExtra("loan_status", "process")
                                                }
                                            )
                                            activity.finish()
                                        }
                                        "create-customer" -> {
                                            activity.startActivity(Intent(activity, ActivityWelcome::class.java))
                                            activity.finish()
                                        }

                                        else -> {
                                            // Fallback
                                            Toast.makeText(activity, "Unhandled Step: $moduleName", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }

                                "TERMINATED" -> {
                                    activity.loadingDialog.dismiss()
                                    activity.cancelWork()
                                    // In the TERMINATED state the module name is matched against
                                    // loan-like values such as ACTIVE and CLOSED rather than step
                                    // names.
                                    when (moduleName) {
                                        "MARKED_FOR_CLOSURE" -> {
                                            // Starts a fresh instance of this same activity and
                                            // finishes the current one.
                                            activity.startActivity(Intent(activity, ActivityMarkForClosure::class.java))
                                            activity.finish()
                                        }

                                        "ACTIVE" -> {
                                            activity.startActivity(Intent(activity, ActivityRepayment::class.java))
                                            activity.finish()
                                        }

                                        "CLOSED" -> {
                                            val message = activity.resources.getString(R.string.message_title)
                                            val messageTitle = activity.resources.getString(R.string.loan_closed)
                                            // Built with 0 and run only when the dialog's retry
                                            // button is clicked.
                                            val retry = MarkForClosureViewModelSource(activity, 0)
                                            val dialog = OtpSuccessDialog()
                                            // The dialog receives attemptsLeft 4 and
                                            // currentAttempt 1, plus the two string resources.
                                            val bundle: Bundle = bundleOf("attemptsLeft" to 4, "message" to message)
                                            bundle.putString("messageTitle", messageTitle)
                                            bundle.putInt("currentAttempt", 1)
                                            dialog.arguments = bundle
                                            // Wrapping the call in a lambda delays it until the
                                            // click. The activity is not finished, so the user
                                            // stays on this screen behind the dialog.
                                            dialog.onRetryClick = { retry() }
                                            dialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                        }

                                        else -> {
                                            activity.startActivity(Intent(activity, ActivityLoanRejection::class.java))
                                            activity.finish()
                                        }
                                    }
                                }
                            }
                        } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                            // The technical issue screen opens without finishing this one, so Back
                            // returns here. The earlier cancelWork has already stopped any running
                            // work.
                            activity.loadingDialog.dismiss()
                            activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                        }
                    }

                    // Follows the same status and state checks as stateType 0, but adds
                    // WAITING_FOR_ERROR_RECOVERY, limits WAITING_FOR_INPUT to three module names
                    // and does nothing for a CLOSED loan.
                    1 -> {
                        val response = (apiResult.data as CustomerStateResponse).response
                        val moduleName = response?.data?.module?.name ?: "Unknown"
                        val moduleStatus = response?.data?.atrWorkflowModuleStatus.orEmpty()
                        if (moduleStatus == "ALLOWED") {
                            val moduleState = response?.data?.state.orEmpty()
                            when (moduleState) {
                                "PROCESSING" -> activity.launchClosureWork()
                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    activity.loadingDialog.dismiss()
                                    activity.cancelWork()
                                    val data = (apiResult.data as CustomerStateResponse).response?.data
                                    // A dialog appears only when the server supplies an error
                                    // message. Without one, the loader and work are cleared and
                                    // the screen stays idle.
                                    val message = data?.module?.error?.message
                                    if (message != null) {
                                        val messageTitle = activity.resources.getString(R.string.please_wait);
                                        // Passed to the dialog as its click handler, so the action
                                        // runs when retry is pressed.
                                        val retryClick = ErrorRetryAction(17, activity, moduleName)
                                        val dialog = OtpErrorDialog()
                                        val bundle: Bundle = bundleOf("attemptsLeft" to 4, "message" to message)
                                        bundle.putString("messageTitle", messageTitle)
                                        bundle.putInt("currentAttempt", 1)
                                        dialog.arguments = bundle
                                        dialog.onRetryClick = retryClick
                                        // The fragment tag is "OtpErrorDialog", unlike the success
                                        // dialog's "OtpSuccessDialog" tag.
                                        dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                    }
                                }

                                "WAITING_FOR_INPUT" -> {
                                    activity.loadingDialog.dismiss()
                                    activity.cancelWork()
                                    val data = (apiResult.data as CustomerStateResponse).response?.data
                                    // Other module names, including the ones stateType 0 sends to
                                    // the bank screens, fall through to the toast.
                                    when (moduleName) {
                                        "capture-bank-details" -> {
                                            // Stores the accounts in the shared holder before the
                                            // list screen starts, just as stateType 0 does.
                                            val bankAccounts = data?.module?.data?.bankAccounts
                                            if (!bankAccounts.isNullOrEmpty()) {
                                                SavedBankAccounts.accounts = bankAccounts
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityBankList::class.java
                                                    )
                                                )
                                            } else {
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityBankAccountDetails::class.java
                                                    )
                                                )
                                            }
                                            activity.finish()
                                        }

                                        "create-customer" -> {
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    ActivityWelcome::class.java
                                                )
                                            )
                                            activity.finish()
                                        }

                                        "external-fund-transfer" -> {
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    ActivityFinalDisbursal::class.java
                                                ).apply {
                                                    putExtra("loan_status", "process")
                                                }
                                            )
                                            activity.finish()
                                        }

                                        else -> {
                                            // Fallback
                                            Toast.makeText(activity, "Unhandled Step: $moduleName", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }

                                "TERMINATED" -> {
                                    activity.loadingDialog.dismiss()
                                    activity.cancelWork()
                                    // Unlike stateType 0, a CLOSED value shows no dialog here. The
                                    // loader and work are still cleared above.
                                    when (moduleName) {
                                        "ACTIVE" -> {
                                            activity.startActivity(Intent(activity, ActivityRepayment::class.java))
                                            activity.finish()
                                        }

                                        "CLOSED" -> {
                                            // A closed loan needs no navigation here
                                        }

                                        "MARKED_FOR_CLOSURE" -> {
                                            activity.startActivity(Intent(activity, ActivityMarkForClosure::class.java))
                                            activity.finish()
                                        }

                                        else -> {
                                            activity.startActivity(Intent(activity, ActivityLoanRejection::class.java))
                                            activity.finish()
                                        }
                                    }
                                }
                            }
                        } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                            activity.loadingDialog.dismiss()
                            activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                        }
                    }

                    else -> {
                        // Any stateType other than 0 or 1, for example 2, reads the data as a
                        // LoanRepaymentModel. A different type makes the cast throw, and
                        // cancelWork is not called on this path.
                        val loanStatus = (apiResult.data as LoanRepaymentModel).loanStatus
                        // Only CLOSED and ACTIVE produce a visible result. MARKED_FOR_CLOSURE and
                        // any other status leave the screen unchanged with the loader dismissed.
                        when (loanStatus) {
                            "CLOSED" -> {
                                val message = activity.resources.getString(R.string.message_title)
                                val messageTitle = activity.resources.getString(R.string.loan_closed)
                                // Built with 1, where the CLOSED case in the customer-state branch
                                // uses 0. The source runs only when retry is clicked.
                                val retry = MarkForClosureViewModelSource(activity, 1)
                                val dialog = OtpSuccessDialog()
                                val bundle: Bundle = bundleOf("attemptsLeft" to 4, "message" to message)
                                bundle.putString("messageTitle", messageTitle)
                                bundle.putInt("currentAttempt", 1)
                                dialog.arguments = bundle
                                dialog.onRetryClick = { retry() }
                                dialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                            }

                            "ACTIVE" -> {
                                // An active loan moves to the repayment screen and closes this
                                // one.
                                activity.startActivity(Intent(activity, ActivityRepayment::class.java))
                                activity.finish()
                            }

                            "MARKED_FOR_CLOSURE" -> { }
                        }
                    }
                }
            }

            is ErrorResult -> {
                // An error only closes the loader. No message is shown, nothing is navigated, and
                // any running work is left as it is.
                activity.loadingDialog.dismiss()
            }
        }
    }
}
