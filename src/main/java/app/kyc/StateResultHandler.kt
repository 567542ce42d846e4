/*
 * Routes API results for a DigiLockerFragment, with the branch fixed by the constructor's kind.
 * Kinds 0, 1 and any value other than 2 pass the result to the owner's handleState, and kind 0
 * first unwraps it from a ResultEvent. Kind 2 handles the customer-state check in three phases.
 * While loading, it disables the action button and shows a progress dialog. On success, it reads
 * the state fields and then starts polling, moves to the next screen, or leaves the activity. On
 * error, it re-enables the button and shows a snackbar. Polling state lives on the owner in
 * isPolling, pollRunnable and handler.
 */
package app.kyc

import android.content.Intent
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.ErrorReporter
import app.core.ProgressDialogFragment
import app.core.ResultEvent
import app.support.PollRunnable
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanStepsActivity
import messages.MessageSnackbar

class StateResultHandler(private val kind: Int, private val owner: DigiLockerFragment) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when(kind) {
            0 -> {
                // A null content value skips handleState, as does a content value that is not an
                // ApiResult, because of the nullable cast and let.
                val event = p1 as ResultEvent<*>
                (event.getContentIfNotHandled() as ApiResult?)?.let { owner.handleState(it) }
            }
            // The cast throws ClassCastException if p1 is not an ApiResult.
            1 -> owner.handleState(p1 as ApiResult)
            2 -> {
                when(val result = p1 as ApiResult){
                    is ApiDefaults -> {
                        (owner.binding!!.actionButton as Button).isEnabled = false
                        // The button stays disabled until a SuccessResult or ErrorResult arrives,
                        // which prevents repeat taps while a request is open.
                        ErrorReporter.showProgressDialog(owner.parentFragmentManager)
                    }
                    is SuccessResult -> {
                        (owner.binding!!.actionButton as Button).isEnabled = true

                        // This is an unchecked cast, so any other payload type throws here.
                        val response = result.data as CustomerStateResponse

                        val state = response.response?.data?.state
                        // orEmpty turns a missing module name into an empty string, which matches
                        // neither module case below.
                        val moduleName = response.response?.data?.module?.name.orEmpty()
                        val workflowStatus = response.response?.data?.atrWorkflowModuleStatus

                        // This check runs before the ALLOWED branch, so an interrupted status
                        // leaves the screen whatever the state is, and return skips everything
                        // after it.
                        if (workflowStatus == "ATTR_SERVER_INTERRUPTED") {
                            owner.startActivity(
                                Intent(owner.requireContext(), ActivityTechnicalIssue::class.java)
                            )
                            owner.requireActivity().finish()
                            return
                        }

                        // For any other status the state is ignored: the button stays enabled and
                        // the progress dialog is closed.
                        if (workflowStatus == "ALLOWED") {
                            // The PROCESSING branch does not dismiss the progress dialog, so it
                            // stays open while polling runs. Any state not listed here changes
                            // nothing.
                            when(state) {
                                "PROCESSING" -> {
                                    // The isPolling flag keeps repeated PROCESSING responses from
                                    // posting more than one PollRunnable.
                                    if (!owner.isPolling) {
                                        owner.isPolling = true
                                        owner.pollRunnable = PollRunnable(13, owner)
                                        owner.handler.post(owner.pollRunnable!!)
                                    }
                                }
                                "WAITING_FOR_INPUT" -> {

                                    // The safe cast gives null when no fragment with this tag is
                                    // present, and then dismiss is skipped.
                                    val progressDialog = owner.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                    progressDialog?.dismiss()
                                    when(moduleName) {
                                        "init-okyc" -> {
                                            // The captcha step's screen shows the image and
                                            // reports one that cannot be decoded.
                                            val captcha = response.response?.data?.module?.data?.captcha?.image
                                            (owner.activity as? LoanStepsActivity)?.showFragment(2, captcha, "init-okyc")
                                        }
                                        "authenticate-okyc" -> {
                                            owner.navigateToNextStep()
                                        }
                                    }
                                    // Polling is cancelled for every module name, including names
                                    // that match no case.
                                    owner.cancelPolling()
                                }
                                "TERMINATED" -> {
                                    val progressDialog = owner.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                                    progressDialog?.dismiss()
                                    owner.cancelPolling()
                                    // The following finish removes this activity, so back
                                    // navigation from the rejection screen does not return to it.
                                    owner.startActivity(Intent(owner.requireActivity(), ActivityLoanRejection::class.java))
                                    owner.requireActivity().finish()
                                }
                            }
                        } else {
                            (owner.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                        }
                    }
                    is ErrorResult -> {
                        (owner.binding!!.actionButton as Button).isEnabled = true
                        val progressDialog = owner.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                        progressDialog?.dismiss()
                        // This text is used when the error carries no responseMessage.
                        val errorMessage = result.responseMessage ?: "Unknown Error"
                        MessageSnackbar.make(owner.binding!!.rootLayout as ConstraintLayout, errorMessage).show()
                    }
                }
            }
            else -> owner.handleState(p1 as ApiResult)
        }
    }
}
