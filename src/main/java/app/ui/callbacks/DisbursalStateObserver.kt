/*
 * Routes API results to screens in the final disbursal flow, acting as a `(Any?) -> Unit` callback
 * whose behaviour is fixed by the `branch` given at construction. Branches 0, 1 and the fallback
 * read a CustomerStateResponse: the `atrWorkflowModuleStatus` is checked first, then the workflow
 * state, then the module name. The result is one of four actions: polling is restarted, another
 * activity is opened (usually with this one finished), a dialog is shown, or repayment details are
 * requested. Branch 2 reads a LoanRepaymentModel's loan status instead. All branches share the
 * activity's `loadingDialog`, its polling and `authToken`, and the global
 * `SavedBankAccounts.accounts`, which must be written before ActivityBankList is started.
 */
package app.ui.callbacks

import android.content.Intent
import android.widget.Toast
import androidx.core.os.bundleOf
import app.state.SavedBankAccounts
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityFinalDisbursal
import com.belvalix.ui.SplashActivity
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityMarkForClosure
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.ActivityWelcome

/**
 * Observes API results for [ActivityFinalDisbursal]; [branch] selects which of
 * the activity's observers this instance acts as.
 */
internal class DisbursalStateObserver(
    private val activity: ActivityFinalDisbursal,
    private val branch: Int
) : (Any?) -> Unit {
    /**
     * Each call dispatches on the fixed `branch`, then on the runtime type of `o`. The inner
     * `when` statements have no else, so a value that is not ApiDefaults, SuccessResult or
     * ErrorResult causes no action at all: the loader, polling and screen stay as they were.
     */
    override fun invoke(o: Any?) {
        // Only 0, 1 and 2 select dedicated handlers; any other value, for example 3 or -1, falls
        // to the final `else` handler.
        when (branch) {
            // Branch 0 handles a CustomerStateResponse. An ApiDefaults value produces no action, a
            // success drives navigation and an error only hides the loader.
            0 -> when (o) {
                        is ApiDefaults -> Unit
                        is SuccessResult -> {
                            // The loader is hidden and polling is stopped before the response is
                            // read. A later PROCESSING state therefore calls startPolling right
                            // after this stop, so polling continues only while the server keeps
                            // reporting PROCESSING.
                            activity.loadingDialog.hide()
                            activity.stopPolling()
                            // This relies on `SuccessResult.data` being a CustomerStateResponse in
                            // this branch. Any other type makes the cast throw ClassCastException,
                            // and the loader and polling have already been changed by that point.
                            val response = (o.data as CustomerStateResponse).response
                            val workflow = response?.data
                            val module = workflow?.module
                            // A missing module or module name becomes "Unknown", which matches no
                            // case below. Under WAITING_FOR_INPUT this gives the toast "Unhandled
                            // Step: Unknown", and under TERMINATED it opens ActivityLoanRejection.
                            val moduleName = module?.name ?: "Unknown"
                            // This status gates everything that follows. "ALLOWED" continues to
                            // the state checks and "ATTR_SERVER_INTERRUPTED" opens the technical
                            // issue screen. Any other value, including null, ends the call with
                            // the loader hidden and polling stopped.
                            val atrStatus = workflow?.atrWorkflowModuleStatus
                            if (atrStatus == "ALLOWED") {
                                // The state is compared as a string. A null state, or any value
                                // other than PROCESSING, WAITING_FOR_INPUT and TERMINATED, does
                                // nothing here; branch 0 has no case for
                                // WAITING_FOR_ERROR_RECOVERY.
                                when (workflow?.state) {
                                    "PROCESSING" -> activity.startPolling()
                                    "WAITING_FOR_INPUT" -> {
                                        // In WAITING_FOR_INPUT the next screen depends on the
                                        // module name. Every case except the last navigates away
                                        // and finishes this activity.
                                        activity.loadingDialog.hide()
                                        activity.stopPolling()
                                        when (moduleName) {
                                            "aadhaar-details-display", "confirm-pan" -> {
                                                // The bank accounts are read again from the same
                                                // response through a fresh cast; a null at any step
                                                // of the safe-call chain yields a null list.
                                                val bankList = (o.data as CustomerStateResponse).response?.data?.module?.data?.bankAccounts
                                                // SavedBankAccounts.accounts is assigned only for a non-empty list. A
                                                // null or empty list leaves it unchanged and sends
                                                // the user to ActivityBankAccountDetails instead.
                                                if (!bankList.isNullOrEmpty()) {
                                                    // The list is handed over through the shared
                                                    // SavedBankAccounts object, not through Intent
                                                    // extras, so this assignment has to happen before
                                                    // the activity is started.
                                                    SavedBankAccounts.accounts = bankList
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
                                                // This activity is finished on both paths, so back
                                                // navigation from either bank screen does not return
                                                // to this disbursal screen.
                                                activity.finish()
                                            }

                                            "external-fund-transfer" -> {
                                                // This opens a new instance of this same activity
                                                // class, marked with the extra loan_status =
                                                // "process". Finishing the current instance
                                                // afterwards means only the new one remains on the
                                                // back stack.
                                                val intent =
                                                    Intent(
                                                        activity,
                                                        ActivityFinalDisbursal::class.java
                                                    )
                                                intent.putExtra("loan_status", "process")
                                                activity.startActivity(intent)
                                                activity.finish()
                                            }

                                            "capture-bank-details" -> {
                                                // Same handling as for the Aadhaar and PAN modules:
                                                // a non-empty list is stored and ActivityBankList is
                                                // opened; a null or empty list opens
                                                // ActivityBankAccountDetails.
                                                val bankList = (o.data as CustomerStateResponse).response?.data?.module?.data?.bankAccounts
                                                if (!bankList.isNullOrEmpty()) {
                                                    SavedBankAccounts.accounts = bankList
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
                                                // The create-customer module sends the user to
                                                // ActivityWelcome and closes this screen.
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityWelcome::class.java
                                                    )
                                                )
                                                activity.finish()
                                            }

                                            "loan-offer-display" -> {
                                                // The loan offer module takes the same bank account
                                                // path. When nothing is stored,
                                                // SavedBankAccounts.accounts keeps whatever value it
                                                // held before.
                                                val bankList = (o.data as CustomerStateResponse).response?.data?.module?.data?.bankAccounts
                                                if (!bankList.isNullOrEmpty()) {
                                                    SavedBankAccounts.accounts = bankList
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

                                            else -> {
                                                // An unknown module only shows a short toast.
                                                // Polling was stopped above and nothing restarts it,
                                                // so the screen stays as it is until another result
                                                // arrives.
                                                Toast.makeText(
                                                    activity,
                                                    "Unhandled Step: $moduleName",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                        }

                                    }

                                    "TERMINATED" -> {
                                        // In the TERMINATED state, the module name is compared
                                        // against loan status words such as ACTIVE and CLOSED as
                                        // well as module names. Anything unmatched falls to the
                                        // rejection screen.
                                        activity.loadingDialog.hide()
                                        activity.stopPolling()
                                        when (moduleName) {
                                            "ACTIVE" -> {
                                                // The loader is shown before repayment details are
                                                // requested. If `authToken` is null no request is
                                                // made, and the loader stays visible because nothing
                                                // here hides it again.
                                                activity.loadingDialog.show()
                                                activity.authToken?.let {
                                                    activity.viewModel.getLoanRepaymentDetails(it)
                                                }
                                            }

                                            "MARKED_FOR_CLOSURE" -> {
                                                // A loan marked for closure opens
                                                // ActivityMarkForClosure and finishes this screen.
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityMarkForClosure::class.java
                                                    )
                                                )
                                                activity.finish()
                                            }

                                            "CLOSED" -> {
                                                // Both dialog texts are resource strings, so they
                                                // follow the device locale.
                                                val  mes = activity.resources.getString(R.string.loan_closed_mes)
                                                val messageTitle =
                                                    activity.resources.getString(R.string.congratulations)

                                                // The values go into the fragment's arguments
                                                // Bundle, which the framework keeps when it
                                                // re-creates the fragment. The values attemptsLeft =
                                                // 4 and currentAttempt = 1 are fixed and do not
                                                // depend on the response.
                                                val dialogFragment =
                                                    OtpSuccessDialog().apply {
                                                        arguments = bundleOf(
                                                            "attemptsLeft" to 4,
                                                            "message" to mes,
                                                            "messageTitle" to messageTitle,
                                                            "currentAttempt" to 1
                                                        )
                                                        // The dialog's retry action goes to SplashActivity
                                                        // with CLEAR_TOP | NEW_TASK. If a SplashActivity is
                                                        // already in the task, the activities above it, this
                                                        // one included, are closed.
                                                        onRetryClick = {
                                                            val intent = Intent(activity, SplashActivity::class.java)
                                                            intent.addFlags(
                                                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                                            )
                                                            this@DisbursalStateObserver.activity.startActivity(intent)
                                                        }
                                                    }
                                                // This activity is not finished when the dialog is
                                                // shown; leaving this screen depends on the dialog's
                                                // retry action.
                                                dialogFragment.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                            }

                                            "success-gratification" -> {
                                                // Treated the same as ACTIVE: the loader is shown
                                                // and repayment details are requested when a token
                                                // exists.
                                                activity.loadingDialog.show()
                                                activity.authToken?.let {
                                                    activity.viewModel.getLoanRepaymentDetails(it)
                                                }
                                            }

                                            else -> {
                                                // Every other module name, including the "Unknown"
                                                // default, is treated as a rejection and closes this
                                                // screen.
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityLoanRejection::class.java
                                                    )
                                                )
                                                activity.finish()
                                            }

                                        }
                                    }
                                }
                            } else if (atrStatus == "ATTR_SERVER_INTERRUPTED") {
                                // Polling was already stopped at the top of the success handling.
                                // This activity is not finished here, so the technical issue
                                // screen opens on top of it.
                                activity.loadingDialog.hide()
                                activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                            }
                        }

                        is ErrorResult -> {
                            // On an error, branch 0 only hides the loader. Polling is not stopped
                            // and no message is shown.
                            activity.loadingDialog.hide()
                        }
                    }

            // Branch 1 differs from branch 0 in four ways. It shows error messages, it does not
            // hide the loader or stop polling before checking the status, it handles
            // WAITING_FOR_ERROR_RECOVERY, and it defaults a missing module name to an empty
            // string.
            1 -> when (o) {
                        is ApiDefaults -> {}
                        is ErrorResult -> {
                            // The server's response message is shown when present; a null message
                            // shows the fixed text "Unknown error".
                            activity.loadingDialog.hide()
                            Toast.makeText(
                                activity,
                                o.responseMessage ?: "Unknown error",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        is SuccessResult -> {
                            // As in branch 0, this assumes `data` is a CustomerStateResponse. The
                            // smart cast made by the first `as` lets the following lines use
                            // `data.response` directly.
                            val data = o.data
                            val cXresponse = (data as CustomerStateResponse).response?.data?.state
                            // A missing name becomes "", which matches no case. WAITING_FOR_INPUT
                            // then shows "Unhandled Step: " with nothing after the colon, and
                            // TERMINATED opens ActivityLoanRejection.
                            val moduleName = data.response?.data?.module?.name ?: ""
                            val atrStatus = data.response?.data?.atrWorkflowModuleStatus
                            // The loader and polling are not touched before this check. A status
                            // other than "ALLOWED" or "ATTR_SERVER_INTERRUPTED" therefore leaves
                            // the loader showing and polling running.
                            if (atrStatus == "ALLOWED") {
                                // A null state skips all handling. The loader and polling stay as
                                // they were.
                                cXresponse?.let { state ->
                                    when (state) {

                                        "PROCESSING" -> activity.startPolling()

                                        "WAITING_FOR_INPUT" -> {
                                            // The loader is hidden and polling is stopped only
                                            // once the workflow waits for input. The module name
                                            // then picks the next screen.
                                            activity.loadingDialog.hide()
                                            activity.stopPolling()
                                            // Four modules share the bank account path here;
                                            // branch 0 handles them as separate cases with the
                                            // same code.
                                            when (moduleName) {

                                                "loan-offer-display",
                                                "capture-bank-details",
                                                "aadhaar-details-display",
                                                "confirm-pan" -> {
                                                    // A non-empty list is stored globally before
                                                    // ActivityBankList starts; a null or empty list
                                                    // opens ActivityBankAccountDetails and leaves the
                                                    // stored list unchanged.
                                                    val bankList = data.response?.data?.module?.data?.bankAccounts
                                                    if (!bankList.isNullOrEmpty()) {
                                                        SavedBankAccounts.accounts = bankList
                                                        activity.startActivity(Intent(activity, ActivityBankList::class.java))
                                                    } else {
                                                        activity.startActivity(
                                                            Intent(activity, ActivityBankAccountDetails::class.java)
                                                        )
                                                    }
                                                    // This activity closes on both paths, so the user
                                                    // cannot go back to it from the bank screens.
                                                    activity.finish()
                                                }

                                                "create-customer" ->
                                                    activity.startActivity(Intent(activity, ActivityWelcome::class.java)).also { activity.finish() }

                                                "external-fund-transfer" ->
                                                    activity.startActivity(
                                                        Intent(activity, ActivityFinalDisbursal::class.java)
                                                            .putExtra("loan_status", "process")
                                                    ).also { activity.finish() }

                                                else ->
                                                    Toast.makeText(activity, "Unhandled Step: $moduleName", Toast.LENGTH_SHORT).show()
                                            }
                                        }

                                        "TERMINATED" -> {
                                            // As in branch 0, TERMINATED compares the module name
                                            // with loan status words; unmatched names, including
                                            // "", open the rejection screen.
                                            activity.loadingDialog.hide()
                                            activity.stopPolling()
                                            when (moduleName) {
                                                "ACTIVE" -> {
                                                    // If `authToken` is null the loader is shown and
                                                    // never hidden here, because no request is made.
                                                    activity.loadingDialog.show()
                                                    activity.authToken?.let {
                                                        activity.viewModel.getLoanRepaymentDetails(it)
                                                    }
                                                }

                                                "MARKED_FOR_CLOSURE" -> {
                                                    // A loan marked for closure moves straight to
                                                    // ActivityMarkForClosure, and this screen is
                                                    // finished.
                                                    activity.startActivity(Intent(activity, ActivityMarkForClosure::class.java))
                                                    activity.finish()
                                                }

                                                "CLOSED" -> {
                                                    // A closed loan shows a success dialog over this
                                                    // screen instead of navigating away.
                                                    val  mes = activity.resources.getString(R.string.loan_closed_mes)
                                                    val messageTitle =
                                                        activity.resources.getString(R.string.congratulations)

                                                    // The dialog receives the same fixed arguments as in
                                                    // branch 0: four attempts left, current attempt 1,
                                                    // and the two resource strings.
                                                    val dialogFragment =
                                                        OtpSuccessDialog().apply {
                                                            arguments = bundleOf(
                                                                "attemptsLeft" to 4,
                                                                "message" to mes,
                                                                "messageTitle" to messageTitle,
                                                                "currentAttempt" to 1
                                                            )
                                                            onRetryClick = {
                                                                val intent = Intent(activity, SplashActivity::class.java)
                                                                intent.addFlags(
                                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                                                )
                                                                this@DisbursalStateObserver.activity.startActivity(intent)
                                                            }
                                                        }
                                                    // The "OtpSuccessDialog" tag is the same one the
                                                    // other branches use for this dialog.
                                                    dialogFragment.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                                }

                                                "success-gratification" -> {
                                                    // As with ACTIVE, repayment details are requested
                                                    // only when a token is present.
                                                    activity.loadingDialog.show()
                                                    activity.authToken?.let {
                                                        activity.viewModel.getLoanRepaymentDetails(it)
                                                    }
                                                }

                                                else ->
                                                    activity.startActivity(Intent(activity, ActivityLoanRejection::class.java)).also { activity.finish() }
                                            }
                                        }

                                        "WAITING_FOR_ERROR_RECOVERY" -> {
                                            // Only branch 1 handles the error recovery state. The
                                            // loader is hidden and polling is stopped before the
                                            // module error is read.
                                            activity.loadingDialog.hide()
                                            activity.stopPolling()
                                            // The message comes from the module's error object. If
                                            // it is null, no dialog appears and the screen is left
                                            // idle with polling stopped.
                                            val errorMes =
                                                (o.data as CustomerStateResponse).response?.data?.module?.error?.message
                                            errorMes?.let { it1 ->
                                                val message = it1
                                                // The title is a resource string, while the body is
                                                // the server's error text.
                                                val messageTitle = activity.resources.getString(R.string.something_went_wrong)
                                                // AttemptsDialog gets fixed values of four attempts
                                                // left and attempt 1. These do not come from the
                                                // response or from any retry count kept here.
                                                val dialogFragment =
                                                    AttemptsDialog().apply {
                                                        arguments = bundleOf(
                                                            "attemptsLeft" to 4,
                                                            "message" to message,
                                                            "messageTitle" to messageTitle,
                                                            "currentAttempt" to 1
                                                        )
                                                        // Confirming reports the module error again
                                                        // under the same module name; a null authToken
                                                        // is sent as an empty string.
                                                        onConfirm = {
                                                            this@DisbursalStateObserver.activity.viewModel.updateErrorMessage(
                                                                this@DisbursalStateObserver.activity.authToken.orEmpty(),
                                                                moduleName
                                                            )
                                                        }
                                                    }
                                                // The "OtpErrorDialog" tag differs from the success
                                                // dialog's tag, so the fragment manager can tell the
                                                // two dialogs apart.
                                                dialogFragment.show(
                                                    activity.supportFragmentManager,
                                                    "OtpErrorDialog"
                                                )
                                            }
                                        }

                                        else -> {}
                                    }
                                }
                            } else if (atrStatus == "ATTR_SERVER_INTERRUPTED") {
                                // For the interrupted status the loader is hidden, but polling is
                                // not stopped here, unlike in the fallback branch. This activity
                                // stays beneath the technical issue screen.
                                activity.loadingDialog.hide()
                                activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                            }
                        }
                    }

            // Branch 2 handles a LoanRepaymentModel. ApiDefaults produces no action, and an error
            // only hides the loader.
            2 -> when (o) {
                        is ApiDefaults -> {}
                        is ErrorResult -> {
                            activity.loadingDialog.hide()
                        }

                        is SuccessResult -> {
                            // The loader is hidden before the status is read, so every success
                            // outcome, including an unknown status, ends with it hidden.
                            activity.loadingDialog.hide()
                            // A cast failure throws here if `data` is not a LoanRepaymentModel. A
                            // null `loanStatus` leads to no navigation.
                            val cXstateResponse = (o.data as LoanRepaymentModel).loanStatus

                            // ACTIVE opens ActivityRepayment and MARKED_FOR_CLOSURE opens
                            // ActivityMarkForClosure, each finishing this screen. Statuses other
                            // than these and CLOSED do nothing.
                            cXstateResponse?.let { state ->
                                when (state) {
                                    "ACTIVE" ->
                                        activity.startActivity(Intent(activity, ActivityRepayment::class.java))
                                            .also { activity.finish() }

                                    "MARKED_FOR_CLOSURE" ->
                                        activity.startActivity(Intent(activity, ActivityMarkForClosure::class.java))
                                            .also { activity.finish() }

                                    "CLOSED" -> {
                                        // A closed loan gets the same congratulation dialog as in
                                        // the other branches, and this screen is left open under
                                        // it.
                                        val  mes = activity.resources.getString(R.string.loan_closed_mes)
                                        val messageTitle =
                                            activity.resources.getString(R.string.congratulations)

                                        // The arguments are fixed at four attempts left and
                                        // attempt 1, together with the closed-loan message and
                                        // title.
                                        val dialogFragment =
                                            OtpSuccessDialog().apply {
                                                arguments = bundleOf(
                                                    "attemptsLeft" to 4,
                                                    "message" to mes,
                                                    "messageTitle" to messageTitle,
                                                    "currentAttempt" to 1
                                                )
                                                // Retry restarts at SplashActivity with CLEAR_TOP
                                                // and NEW_TASK, through the observer's activity
                                                // rather than the dialog's.
                                                onRetryClick = {
                                                    val intent = Intent(activity, SplashActivity::class.java)
                                                    intent.addFlags(
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                                    )
                                                    this@DisbursalStateObserver.activity.startActivity(intent)
                                                }
                                            }
                                        // The dialog is added with the "OtpSuccessDialog" tag;
                                        // nothing here stops it from being shown again if the same
                                        // result arrives twice.
                                        dialogFragment.show(activity.supportFragmentManager, "OtpSuccessDialog")

                                    }

                                    else -> {}
                                }
                            }
                        }
                    }

            else -> when (o) {
                        is ApiDefaults -> Unit
                        is SuccessResult -> {
                            // Same flow as branch 0 except under "TERMINATED". There, "ACTIVE"
                            // opens ActivityRepayment directly instead of fetching repayment
                            // details, while "success-gratification" fetches repayment details as
                            // in branch 0.
                            activity.loadingDialog.hide()
                            activity.stopPolling()
                            // The fallback handler casts `data` to CustomerStateResponse, just as
                            // branch 0 does; any other type throws before navigation.
                            val response = (o.data as CustomerStateResponse).response
                            val workflow = response?.data
                            val module = workflow?.module
                            val moduleName = module?.name ?: "Unknown"
                            // The status is read again through a new cast rather than from
                            // `workflow`, but it is the same field of the same response.
                            val atrStatus = (o.data as CustomerStateResponse).response?.data?.atrWorkflowModuleStatus
                            // Only "ALLOWED" leads to the state checks. For any other status,
                            // except the interrupted one handled below, the call ends with the
                            // loader hidden and polling stopped.
                            if (atrStatus == "ALLOWED") {
                                // As in branch 0, states other than PROCESSING, WAITING_FOR_INPUT
                                // and TERMINATED, including null, cause no further action.
                                when (workflow?.state) {
                                    "PROCESSING" -> activity.startPolling()
                                    "WAITING_FOR_INPUT" -> {
                                        // With the workflow waiting for input, the module name
                                        // picks the next screen. Unknown names keep the user here
                                        // with a toast.
                                        activity.loadingDialog.hide()
                                        activity.stopPolling()
                                        when (moduleName) {
                                            "aadhaar-details-display", "confirm-pan" -> {
                                                // The bank list comes from the module's data. A
                                                // non-empty list is stored in SavedBankAccounts
                                                // before ActivityBankList starts.
                                                val bankList = (o.data as CustomerStateResponse).response?.data?.module?.data?.bankAccounts
                                                if (!bankList.isNullOrEmpty()) {
                                                    SavedBankAccounts.accounts = bankList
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

                                            "external-fund-transfer" -> {
                                                // This relaunches ActivityFinalDisbursal with
                                                // loan_status = "process" and finishes the current
                                                // instance, so only the new one remains.
                                                val intent =
                                                    Intent(
                                                        activity,
                                                        ActivityFinalDisbursal::class.java
                                                    )
                                                intent.putExtra("loan_status", "process")
                                                activity.startActivity(intent)
                                                activity.finish()
                                            }

                                            "capture-bank-details" -> {
                                                // A null or empty list opens
                                                // ActivityBankAccountDetails, and the previously
                                                // stored accounts are kept.
                                                val bankList = (o.data as CustomerStateResponse).response?.data?.module?.data?.bankAccounts
                                                if (!bankList.isNullOrEmpty()) {
                                                    SavedBankAccounts.accounts = bankList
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
                                                // The create-customer module opens ActivityWelcome
                                                // and closes this screen.
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityWelcome::class.java
                                                    )
                                                )
                                                activity.finish()
                                            }

                                            "loan-offer-display" -> {
                                                // The loan offer module uses the same bank account
                                                // routing as capture-bank-details.
                                                val bankList = (o.data as CustomerStateResponse).response?.data?.module?.data?.bankAccounts
                                                if (!bankList.isNullOrEmpty()) {
                                                    SavedBankAccounts.accounts = bankList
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

                                            else -> {
                                                // An unmatched name, including the "Unknown"
                                                // default, only shows a toast. Polling stays
                                                // stopped.
                                                Toast.makeText(
                                                    activity,
                                                    "Unhandled Step: $moduleName",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                        }
                                    }

                                    "TERMINATED" -> {
                                        // Here the TERMINATED module name is compared with loan
                                        // status words, and unmatched names go to the rejection
                                        // screen.
                                        activity.loadingDialog.hide()
                                        activity.stopPolling()
                                        when (moduleName) {
                                            "ACTIVE" -> {
                                                // In this handler ACTIVE navigates at once, so no
                                                // repayment request is made and the loader is not
                                                // shown again.
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityRepayment::class.java
                                                    )
                                                )
                                                activity.finish()
                                            }

                                            "MARKED_FOR_CLOSURE" -> {
                                                // A loan marked for closure opens
                                                // ActivityMarkForClosure and finishes this activity.
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityMarkForClosure::class.java
                                                    )
                                                )
                                                activity.finish()
                                            }

                                            "CLOSED" -> {
                                                // A closed loan shows the congratulation dialog over
                                                // this still-open screen.
                                                val  mes = activity.resources.getString(R.string.loan_closed_mes)
                                                val messageTitle =
                                                    activity.resources.getString(R.string.congratulations)

                                                val dialogFragment =
                                                    OtpSuccessDialog().apply {
                                                        arguments = bundleOf(
                                                            "attemptsLeft" to 4,
                                                            "message" to mes,
                                                            "messageTitle" to messageTitle,
                                                            "currentAttempt" to 1
                                                        )
                                                        // The qualified receiver starts SplashActivity from
                                                        // the observer's activity, because the dialog is the
                                                        // nearest receiver inside `apply`.
                                                        onRetryClick = {
                                                            val intent = Intent(activity, SplashActivity::class.java)
                                                            intent.addFlags(
                                                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                                            )
                                                            this@DisbursalStateObserver.activity.startActivity(intent)
                                                        }
                                                    }
                                                // The dialog is shown without finishing this
                                                // activity.
                                                dialogFragment.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                            }

                                            "success-gratification" -> {
                                                // Here the loader is shown again for the repayment
                                                // request. With a null `authToken` no request is
                                                // sent, and the loader stays visible.
                                                activity.loadingDialog.show()
                                                activity.authToken?.let {
                                                    activity.viewModel.getLoanRepaymentDetails(it)
                                                }
                                            }

                                            else -> {
                                                // Every other module name ends the flow at
                                                // ActivityLoanRejection, and this screen is
                                                // finished.
                                                activity.startActivity(
                                                    Intent(
                                                        activity,
                                                        ActivityLoanRejection::class.java
                                                    )
                                                )
                                                activity.finish()
                                            }
                                        }
                                    }
                                }
                            } else if (atrStatus == "ATTR_SERVER_INTERRUPTED") {
                                // Polling was stopped earlier in this handler. This activity stays
                                // in the back stack under the technical issue screen.
                                activity.loadingDialog.hide()
                                activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                            }
                        }

                        is ErrorResult -> {
                            // Errors in this handler only hide the loader. Polling keeps its
                            // current state and no message is shown.
                            activity.loadingDialog.hide()
                        }
                    }

        }
    }
}
