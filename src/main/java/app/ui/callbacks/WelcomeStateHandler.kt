/*
 * Turns customer-state API results into changes on the welcome screen, choosing the handling path
 * by branch. Branches 0 and 1 hand the result to ActivityWelcome.handleState. Branch 2 only
 * toggles the loader and continue button and leaves routing to handleCustomerState. Any other
 * branch reads the workflow status, state and module name itself. On that path it posts a single
 * delayed PollRunnable while processing, calls cancelPoll once input, error recovery or
 * termination is reached, and then opens the next screen, a loan step or an error dialog. The
 * activity's pollScheduled flag and pollRunnable field track the one pending poll.
 */
package app.ui.callbacks

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.support.PollRunnable
import app.state.SavedBankAccounts
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityFinalDisbursal
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityLoanSelecter
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.ActivityWelcome
import com.belvalix.ui.LoanAggrementActivity
import com.belvalix.ui.PermissionActivity
import com.google.gson.Gson

/**
 * Callback for a single ApiResult; the branch is fixed at construction and selects which of the
 * handling paths below runs.
 */
class WelcomeStateHandler(
    private val activity: ActivityWelcome,
    private val branch: Int
) : Function1<ApiResult, Unit> {
    override fun invoke(p1: ApiResult) {
        when (branch) {
            0, 1 -> {
                ActivityWelcome.handleState(activity, p1)
            }
            // On ApiDefaults the loader is shown and continue is disabled; on success or error the
            // loader is hidden and continue is enabled again.
            2 -> {
                if (p1 is SuccessResult) {
                    activity.loadingDialog.hide()
                    activity.binding.continueButton.isEnabled = true
                    activity.handleCustomerState(p1)
                } else if (p1 is ErrorResult) {
                    activity.binding.continueButton.isEnabled = true
                    activity.loadingDialog.hide()
                } else if (p1 is ApiDefaults) {
                    activity.binding.continueButton.isEnabled = false
                    activity.loadingDialog.show()
                }
            }
            else -> {
                if (p1 is SuccessResult) {
                    // The cast requires the success payload to be a CustomerStateResponse; any
                    // other payload type throws ClassCastException here, before the loader is
                    // hidden.
                    val successData = (p1 as SuccessResult).data as CustomerStateResponse
                    // Every success first hides the loader and enables continue, so each state
                    // below starts from an idle screen; this includes PROCESSING, which then just
                    // waits for the posted poll.
                    activity.loadingDialog.hide()
                    activity.binding.continueButton.isEnabled = true
                    val state = successData.response?.data?.state
                    // The module name selects the WAITING_FOR_INPUT step; a missing module or name
                    // matches none of the step names below and ends in the toast branch.
                    val displayName = successData.response?.data?.module?.name ?: ""
                    // The whole module is kept so later steps can read its error, data, redirect
                    // URL, photo and captcha fields.
                    val errorData = successData.response?.data?.module
                    val status = successData.response?.data?.atrWorkflowModuleStatus
                    // Only ALLOWED runs the state handling below; ATTR_SERVER_INTERRUPTED opens
                    // the technical issue screen, and any other status, null included, gets
                    // nothing beyond the reset above. An ALLOWED result whose state is not one of
                    // the four listed is also ignored.
                    if (status == "ALLOWED") {
                        when (state) {
                            "PROCESSING" -> {
                                // The flag stops runnables from stacking up: if three PROCESSING
                                // results arrive while one poll is pending, only the first posts a
                                // runnable, with a 5000 ms delay. Nothing in this handler clears
                                // the flag.
                                if (!activity.pollScheduled) {
                                    val pollerObj = PollRunnable(17, activity)
                                    activity.pollRunnable = pollerObj
                                    activity.handler.postDelayed(pollerObj, 5000L)
                                    activity.pollScheduled = true
                                }
                            }

                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                activity.loadingDialog.hide()
                                // The poll is cancelled even when the module has no error message;
                                // in that case no dialog appears and the screen stays idle with
                                // continue enabled.
                                activity.cancelPoll()
                                val rawError = successData.response?.data?.module?.error
                                val errorMsg = rawError?.message
                                if (errorMsg != null) {
                                    val headline =
                                        activity.resources.getString(R.string.error_title)
                                    // Confirming the dialog runs WelcomeErrorUpdater with the
                                    // current module name and branch 0.
                                    val callbackFunc =
                                        WelcomeErrorUpdater(
                                            activity,
                                            displayName,
                                            0
                                        )
                                    val attemptDlg = AttemptsDialog()
                                    // The dialog arguments are fixed on this path: attemptsLeft is
                                    // always 4 and currentAttempt always 1. The server's error
                                    // message is the body and the error_title string resource is
                                    // the title.
                                    val dataPayload = Bundle().apply {
                                        putInt("attemptsLeft", 4)
                                        putString("message", errorMsg)
                                    }
                                    dataPayload.putString("messageTitle", headline)
                                    dataPayload.putInt("currentAttempt", 1)
                                    attemptDlg.arguments = dataPayload
                                    attemptDlg.onConfirm = callbackFunc
                                    attemptDlg.show(
                                        activity.supportFragmentManager,
                                        "OtpErrorDialog"
                                    )
                                }
                            }

                            "WAITING_FOR_INPUT" -> {
                                activity.loadingDialog.hide()
                                // Every input step begins by hiding the loader and stopping the
                                // poll, so the cases below only navigate.
                                activity.cancelPoll()
                                when (displayName) {
                                    "external-bre0" -> {
                                        activity.startActivity(
                                            Intent(activity, PermissionActivity::class.java)
                                        )
                                        // Steps that start an activity and call finish close the
                                        // welcome screen; steps that go through openLoanSteps
                                        // leave it open here.
                                        activity.finish()
                                    }

                                    "create-customer" -> {}
                                    "personal-details" -> {
                                        // create-customer, just above, does nothing beyond the
                                        // loader and poll reset, while personal-details opens its
                                        // loan step with no extra data.
                                        activity.openLoanSteps("personal-details", null)
                                    }

                                    "capture-bank-details" -> {
                                        val bankAccounts =
                                            successData.response?.data?.module?.data?.bankAccounts
                                        // A null or empty account list opens manual entry.
                                        // Otherwise the list is put in SavedBankAccounts.accounts before the list
                                        // screen opens.
                                        if (bankAccounts == null || bankAccounts.isEmpty()) {
                                            activity.startActivity(
                                                Intent(activity, ActivityBankAccountDetails::class.java)
                                            )
                                        } else {
                                            SavedBankAccounts.accounts = bankAccounts
                                            activity.startActivity(
                                                Intent(activity, ActivityBankList::class.java)
                                            )
                                        }
                                        // finish runs on both paths, after either the manual entry
                                        // screen or the list screen has been started.
                                        activity.finish()
                                    }

                                    "loan-offer-display", "aadhaar-details-display", "confirm-pan", "documents-upload" -> {
                                        // The module data is turned into JSON once with Gson. It
                                        // is then passed either as the data extra of the next
                                        // activity or as the extra argument to openLoanSteps.
                                        val extraData = Gson().toJson(errorData?.data)
                                        var nextActivity: Intent? = null
                                        // loan-offer-display opens ActivityLoanSelecter and
                                        // documents-upload opens LoanAggrementActivity, and both
                                        // finish the welcome screen. aadhaar-details-display and
                                        // confirm-pan leave nextActivity null, so they go to
                                        // openLoanSteps with the JSON instead.
                                        when (displayName) {
                                            "loan-offer-display" -> {
                                                nextActivity =
                                                    Intent(activity, ActivityLoanSelecter::class.java)
                                            }

                                            "aadhaar-details-display", "confirm-pan" -> {}
                                            "documents-upload" -> {
                                                nextActivity =
                                                    Intent(activity, LoanAggrementActivity::class.java)
                                            }
                                        }
                                        if (nextActivity != null) {
                                            nextActivity.putExtra("data", extraData)
                                            activity.startActivity(nextActivity)
                                            activity.finish()
                                        }
                                        // The two checks exclude each other, so each of the four
                                        // names takes exactly one route.
                                        if (nextActivity == null) {
                                            activity.openLoanSteps(displayName, extraData)
                                        }
                                    }

                                    "external-fund-transfer" -> {
                                        val nextScreen =
                                            Intent(activity, ActivityFinalDisbursal::class.java)
                                        nextScreen.putExtra("loan_status", "process")
                                        activity.startActivity(nextScreen)
                                        activity.finish()
                                    }

                                    "fetch-pan" -> {
                                        // fetch-pan always passes the fixed argument invalid
                                        // rather than module data.
                                        activity.openLoanSteps("fetch-pan", "invalid")
                                    }

                                    "authenticate-okyc" -> {
                                        activity.openLoanSteps("authenticate-okyc", null)
                                    }

                                    "digilocker-redirect" -> {
                                        // This step and the two after it each pass one module data
                                        // field, read null-safely, so a missing module or field
                                        // passes null to openLoanSteps.
                                        activity.openLoanSteps("digilocker-redirect", errorData?.data?.redirectUrl)
                                    }

                                    "selfie" -> {
                                        activity.openLoanSteps("selfie", errorData?.data?.photo)
                                    }

                                    "init-okyc" -> {
                                        activity.openLoanSteps("init-okyc", errorData?.data?.captcha?.image)
                                    }

                                    else -> {
                                        // Unknown step names, a missing name included, only get a
                                        // short toast naming the step; the loader and poll were
                                        // already stopped, so nothing further happens until the
                                        // user acts.
                                        Toast.makeText(
                                            activity,
                                            "Unhandled Step: $displayName",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }

                            "TERMINATED" -> {
                                // Termination cancels the poll, then replaces the welcome screen
                                // with the rejection screen.
                                activity.cancelPoll()
                                activity.loadingDialog.hide()
                                activity.startActivity(
                                    Intent(activity, ActivityLoanRejection::class.java)
                                )
                                activity.finish()
                            }
                        }
                    } else if (status == "ATTR_SERVER_INTERRUPTED") {
                        activity.loadingDialog.hide()
                        // Unlike the other exits, this one calls neither finish nor cancelPoll, so
                        // the welcome screen stays beneath the technical issue screen and any
                        // pending poll is left in place.
                        activity.startActivity(Intent(activity, ActivityTechnicalIssue::class.java))
                    }
                } else if (p1 is ErrorResult) {
                    // Errors and ApiDefaults are handled as in branch 2; only the order of the two
                    // calls differs.
                    activity.binding.continueButton.isEnabled = true
                    activity.loadingDialog.hide()
                } else if (p1 is ApiDefaults) {
                    activity.loadingDialog.show()
                    activity.binding.continueButton.isEnabled = false
                }
            }
        }
    }
}
