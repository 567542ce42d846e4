/*
 * Turns customer-state API results for the Aadhaar OTP screen into UI actions on the owning
 * AadhaarOtpFragment. invoke takes one argument and branches on kind: kinds 0 and 1 expect a bare
 * ApiResult, and any other kind expects a ResultEvent whose content is read once. Each branch
 * finds the progress dialog by the tag "ProgressDialogFragment" to dismiss it. A SuccessResult is
 * read as a CustomerStateResponse, whose state and module name decide whether to schedule a retry,
 * open the OKYC screen, push AadhaarConsentFragment, show the attempts dialog or leave for a
 * rejection or technical-issue activity. showErrorRecovery holds the error-recovery step that
 * kinds 0 and 1 share.
 */
package app.kyc

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import messages.MessageSnackbar
import app.core.AttemptsDialog
import app.core.ProgressDialogFragment
import app.core.ResultEvent
import app.core.ErrorReporter.showProgressDialog
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.google.gson.Gson
import kotlin.jvm.internal.Lambda

/**
 * Handles customer-state results for the Aadhaar OTP screen; [kind] selects which
 * observer variant this instance acts as.
 */
class OnboardingStateHandler(
    private val fragment: AadhaarOtpFragment,
    private val kind: Int,
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    /**
     * Dispatches one observed value by kind. The cast of p1 must match the kind, or a
     * ClassCastException is thrown before any UI work happens.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // ApiResult values that are none of the three handled subtypes reach the empty
                // else branch below and are ignored.
                val it = p1 as ApiResult
                when (it) {
                    is ApiDefaults -> showProgressDialog(fragment.parentFragmentManager)
                    is ErrorResult -> {
                        // The progress dialog is looked up by tag instead of being kept in a
                        // field, so the dismissal does nothing when no dialog is showing. The as?
                        // cast returns null rather than throwing if some other fragment type holds
                        // that tag.
                        val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        dialog?.dismiss()
                        // binding must be non-null at this point, because !! throws otherwise. A
                        // null responseMessage falls back to the literal "Unknown Error".
                        MessageSnackbar.make(fragment.binding!!.root, it.responseMessage ?: "Unknown Error")
                            .show()
                    }

                    is SuccessResult -> {
                        // onAction holds the workflow state. onCancel holds the module name and
                        // defaults to an empty string, so the inner when never sees null. A null
                        // state matches no case below, so nothing happens and the progress dialog
                        // stays up.
                        val onAction = (it.data as CustomerStateResponse).response?.data?.state
                        val onCancel = (it.data as CustomerStateResponse).response?.data?.module?.name
                            ?: ""
                        // Only "ALLOWED" acts on the state, and "ATTR_SERVER_INTERRUPTED" routes
                        // to the technical-issue screen. Any other status, including null, only
                        // closes the progress dialog.
                        if ((it.data as CustomerStateResponse).response?.data?.atrWorkflowModuleStatus == "ALLOWED") {
                            // States are matched by exact string. For example, "PROCESSING" only
                            // calls scheduleRetry and leaves the progress dialog on screen, while
                            // every other matched state dismisses it.
                            when (onAction) {
                                "PROCESSING" -> fragment.scheduleRetry()
                                "WAITING_FOR_INPUT" -> {
                                    // The dialog is dismissed and retries are cancelled before the
                                    // step is routed, so both are done whichever screen comes
                                    // next.
                                    val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                    dialog?.dismiss()

                                    fragment.cancelRetry()
                                    // Despite its name, onCancel carries the module name, and its
                                    // exact value picks the next screen.
                                    when (onCancel) {
                                        "init-okyc" -> {
                                            // Any link in this chain may be null, and the result
                                            // is passed to openOkycScreen as is, null included.
                                            val captchaUrl =
                                                (it.data as CustomerStateResponse).response?.data?.module?.data?.captcha?.image
                                            fragment.openOkycScreen(captchaUrl)
                                        }

                                        "aadhaar-details-display" -> {
                                            // The module data is serialized back to JSON with Gson
                                            // so it can travel as a single string argument under
                                            // "kyc_data". If the module data is null, Gson
                                            // produces the text null.
                                            val jsonString = Gson().toJson(
                                                (it.data as CustomerStateResponse).response?.data?.module?.data,
                                            )
                                            val bundle = Bundle().apply {
                                                putString("kyc_data", jsonString)
                                            }
                                            // The consent fragment replaces whatever is in
                                            // R.id.container, and the transaction is added to the
                                            // back stack, so Back pops it and returns to the
                                            // previous fragment.
                                            fragment.parentFragmentManager.beginTransaction()
                                                .apply {
                                                    replace(
                                                        R.id.container,
                                                        AadhaarConsentFragment().apply {
                                                            arguments = bundle
                                                        },
                                                    )
                                                    addToBackStack(null)
                                                }
                                                .commit()
                                        }

                                        "authenticate-okyc" -> {
                                        }
                                        else -> {
                                            // Among the three kinds, only kind 0 reports a module
                                            // name it does not route. When the name was null, the
                                            // text reads "Unhandled Step: " followed by nothing.
                                            val errorMessage = "Unhandled Step: $onCancel"
                                            MessageSnackbar.make(fragment.binding!!.root, errorMessage)
                                                .show()
                                        }
                                    }
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    // Dismissal, retry cancellation and the attempts dialog are
                                    // delegated to the shared helper, which passes 0 as the retry
                                    // action's last argument.
                                    showErrorRecovery(it, onCancel)
                                }

                                "TERMINATED" -> {
                                    // Retries are cancelled and progress is closed before
                                    // ActivityLoanRejection starts. The hosting activity is then
                                    // finished, so Back cannot return to this screen.
                                    fragment.cancelRetry()
                                    val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                    dialog?.dismiss()
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            ActivityLoanRejection::class.java,
                                        ),
                                    )
                                    fragment.requireActivity().finish()
                                }
                            }
                        } else if ((it.data as CustomerStateResponse).response?.data?.atrWorkflowModuleStatus == "ATTR_SERVER_INTERRUPTED") {
                            // The intent is built from requireContext, and the hosting activity is
                            // finished right after the new screen starts, which ends this flow.
                            fragment.startActivity(
                                Intent(
                                    fragment.requireContext(),
                                    ActivityTechnicalIssue::class.java,
                                ),
                            )
                            fragment.requireActivity().finish()
                        } else {
                            (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                        }
                    }

                    else -> {
                    }
                }
            }

            1 -> {
                // This matches kind 0 for progress, errors and the "ALLOWED" states, except that
                // an unknown step name shows nothing.
                val it = p1 as ApiResult
                when (it) {
                    is ApiDefaults -> showProgressDialog(fragment.parentFragmentManager)
                    is ErrorResult -> {
                        val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        dialog?.dismiss()

                        MessageSnackbar.make(fragment.binding!!.root, it.responseMessage ?: "Unknown Error")
                            .show()
                    }

                    is SuccessResult -> {
                        val onAction = (it.data as CustomerStateResponse).response?.data?.state
                        val onCancel = (it.data as CustomerStateResponse).response?.data?.module?.name
                            ?: ""
                        // A null status fails both comparisons, so no navigation happens and only
                        // the progress dialog is closed.
                        if ((it.data as CustomerStateResponse).response?.data?.atrWorkflowModuleStatus == "ALLOWED") {
                            // The state handling matches kind 0 case for case, and each action
                            // runs against the same fragment.
                            when (onAction) {
                                "PROCESSING" -> fragment.scheduleRetry()
                                "WAITING_FOR_INPUT" -> {
                                    val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                    dialog?.dismiss()
                                    fragment.cancelRetry()
                                    // This when has no else branch, so the empty
                                    // "authenticate-okyc" case and unknown names behave the same.
                                    when (onCancel) {
                                        "init-okyc" -> {
                                            fragment.openOkycScreen(
                                                (it.data as CustomerStateResponse).response?.data?.module?.data?.captcha?.image,
                                            )
                                        }

                                        "aadhaar-details-display" -> {
                                            // This is the same JSON hand-off under "kyc_data" that
                                            // kind 0 uses, so AadhaarConsentFragment receives
                                            // identical arguments from either kind.
                                            val jsonString = Gson().toJson(
                                                (it.data as CustomerStateResponse).response?.data?.module?.data,
                                            )
                                            val bundle = Bundle().apply {
                                                putString("kyc_data", jsonString)
                                            }
                                            fragment.parentFragmentManager.beginTransaction()
                                                .apply {
                                                    replace(
                                                        R.id.container,
                                                        AadhaarConsentFragment().apply {
                                                            arguments = bundle
                                                        },
                                                    )
                                                    addToBackStack(null)
                                                }
                                                .commit()
                                        }

                                        "authenticate-okyc" -> {
                                        }
                                    }
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    // Using the same helper as kind 0 means the attempts dialog
                                    // and its retry action are identical for both kinds.
                                    showErrorRecovery(it, onCancel)
                                }

                                "TERMINATED" -> {
                                    val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                    dialog?.dismiss()

                                    // Here cancelRetry runs after the dismissal, the reverse of
                                    // kind 0's order. Both still run before the activity switch.
                                    fragment.cancelRetry()
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            ActivityLoanRejection::class.java,
                                        ),
                                    )
                                    fragment.requireActivity().finish()
                                }
                            }
                        } else if ((it.data as CustomerStateResponse).response?.data?.atrWorkflowModuleStatus == "ATTR_SERVER_INTERRUPTED") {
                            // Routing for "ATTR_SERVER_INTERRUPTED" is the same as in kind 0.
                            fragment.startActivity(
                                Intent(
                                    fragment.requireContext(),
                                    ActivityTechnicalIssue::class.java,
                                ),
                            )
                            fragment.requireActivity().finish()
                        } else {
                            (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                        }
                    }

                    else -> {
                    }
                }
            }

            else -> {
                // Any kind other than 0 or 1 expects a ResultEvent rather than a bare ApiResult.
                // When getContentIfNotHandled() yields null, the call returns without touching the UI.
                val value = (p1 as ResultEvent<*>).getContentIfNotHandled() ?: return
                // ApiDefaults does nothing in this variant, so no progress dialog is shown from
                // here. Progress is only dismissed on error or in the states below.
                when (value) {
                    is ApiDefaults -> {
                    }
                    is ErrorResult -> {
                        val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        dialog?.dismiss()

                        // Errors are shown as a long Toast on requireContext instead of a
                        // snackbar, so this branch does not need binding.
                        Toast.makeText(fragment.requireContext(), value.responseMessage ?: "Unknown Error", Toast.LENGTH_LONG).show()
                    }
                    is SuccessResult -> {
                        // This variant never reads atrWorkflowModuleStatus, so the state alone
                        // decides the action. For example, "TERMINATED" with any status still
                        // opens ActivityLoanRejection.
                        val onAction = (value.data as CustomerStateResponse).response?.data?.state
                        val onCancel = (value.data as CustomerStateResponse).response?.data?.module?.name ?: ""

                        when (onAction) {
                            "PROCESSING" -> fragment.scheduleRetry()
                            "WAITING_FOR_INPUT" -> {
                                // This branch closes progress before routing the step but does not
                                // call cancelRetry.
                                val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                dialog?.dismiss()

                                // With no else branch, module names other than the three listed do
                                // nothing.
                                when (onCancel) {
                                    "init-okyc" -> {
                                        val captchaUrl = (value.data as CustomerStateResponse).response?.data?.module?.data?.captcha?.image
                                        fragment.openOkycScreen(captchaUrl)
                                    }
                                    "aadhaar-details-display" -> {
                                        // The module data goes through the same "kyc_data" JSON
                                        // hand-off as kinds 0 and 1.
                                        val jsonString = Gson().toJson((value.data as CustomerStateResponse).response?.data?.module?.data)
                                        val bundle = Bundle().apply { putString("kyc_data", jsonString) }
                                        fragment.parentFragmentManager.beginTransaction()
                                            .apply {
                                                replace(R.id.container, AadhaarConsentFragment().apply { arguments = bundle })
                                                addToBackStack(null)
                                            }
                                            .commit()
                                    }
                                    "authenticate-okyc" -> {
                                    }
                                }
                            }
                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                // This repeats the steps of showErrorRecovery inline, except that
                                // cancelRetry comes before the dismissal and the retry action
                                // receives 1 as its last argument instead of 0.
                                fragment.cancelRetry()
                                val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                dialog?.dismiss()

                                val errorMessage = (value.data as CustomerStateResponse).response?.data?.module?.error?.message
                                // When the message is null, the dialog is skipped. Progress is
                                // already closed and retries are already cancelled, so nothing
                                // else is shown.
                                if (errorMessage != null) {
                                    val activity: FragmentActivity = fragment.requireActivity()
                                    val messageTitle = fragment.resources.getString(R.string.attempts_leftt)
                                    // The module name is handed to the retry action along with the
                                    // fragment, so the action knows which step failed.
                                    val onRetryClick = AadhaarOtpErrorMessageAction(fragment, onCancel, 1)
                                    AttemptsDialog().apply {
                                        arguments = Bundle().apply {
                                            // attemptsLeft is always 4 and currentAttempt is
                                            // always 1. Both are fixed in code and not read from
                                            // the response.
                                            putInt("attemptsLeft", 4)
                                            putString("message", errorMessage)
                                            putString("messageTitle", messageTitle)
                                            putInt("currentAttempt", 1)
                                        }
                                        // The dialog is shown on the activity's
                                        // supportFragmentManager under "OtpErrorDialog", not on
                                        // the parent fragment manager that holds the progress
                                        // dialog.
                                        onConfirm = onRetryClick
                                    }.show(activity.supportFragmentManager, "OtpErrorDialog")
                                }
                            }
                            "TERMINATED" -> {
                                // Retries are cancelled and progress is closed before the
                                // rejection screen starts and the hosting activity finishes, the
                                // same sequence as kind 0.
                                fragment.cancelRetry()
                                val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                dialog?.dismiss()
                                fragment.startActivity(Intent(fragment.requireActivity(), ActivityLoanRejection::class.java))
                                fragment.requireActivity().finish()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The error-recovery state of kinds 0 and 1: closes progress, cancels retries and shows the
     * attempts dialog with the module's error, whose retry reports that error for [onCancel].
     */
    private fun showErrorRecovery(it: SuccessResult, onCancel: String) {
        val dialog = fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
        dialog?.dismiss()
        // The dismissal and cancelRetry happen even when no error message exists, so progress
        // never stays up in this state.
        fragment.cancelRetry()
        val errorMessage =
            (it.data as CustomerStateResponse).response?.data?.module?.error?.message
        // A null at any link of the message chain skips the dialog entirely.
        if (errorMessage != null) {
            val activity: FragmentActivity = fragment.requireActivity()
            val messageTitle = fragment.resources.getString(R.string.attempts_leftt)
            // The last argument is 0 here, for both kinds 0 and 1. The kind-2 branch builds the
            // same action with 1.
            val onRetryClick = AadhaarOtpErrorMessageAction(
                fragment,
                onCancel,
                0
            )
            // The arguments bundle is set before show, so the dialog has attemptsLeft 4,
            // currentAttempt 1, the message and the title from the start.
            AttemptsDialog()
                .apply {
                    arguments = Bundle().apply {
                        putInt("attemptsLeft", 4)
                        putString("message", errorMessage)
                        putString("messageTitle", messageTitle)
                        putInt("currentAttempt", 1)
                    }
                    // The retry action is attached through onConfirm on the dialog instance itself
                    // and is not stored in the arguments bundle.
                    onConfirm = onRetryClick
                }
                .show(
                    activity.supportFragmentManager,
                    "OtpErrorDialog",
                )
        }
    }
}
