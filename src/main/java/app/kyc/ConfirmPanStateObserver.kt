/*
 * Turns each ApiResult from a customer-state request into UI changes on the owning
 * ConfirmPanFragment. A loading result locks the aggregator and options inputs and shows the
 * loading dialog. A success result unlocks them and routes on the workflow status, then the state,
 * then the module name. An error result unlocks them and shows a toast. The observer is a plain
 * function object, so whatever delivers results simply calls it once per result. Polling is driven
 * through the fragment's scheduleCallback and cancelCallback, and a retry from the error dialog is
 * handed to ErrorMessageUpdater.
 */
package app.kyc

import android.content.Intent
import android.widget.Toast
import androidx.core.os.bundleOf
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanStepsActivity

/**
 * Reacts to customer-state results and routes the loan flow.
 * [branch] picks one of three variants that differ in call order,
 * in how "fetch-pan" is handled and in the retry action passed to the error dialog.
 */
class ConfirmPanStateObserver(
    private val fragment: ConfirmPanFragment,
    private val branch: Int
) : (ApiResult) -> Unit {


    /**
     * The branch is fixed at construction, so every call on one instance runs the same arm. The
     * arms share the same decision tree and differ in a few places. Branch 0 passes 1 to
     * ErrorMessageUpdater, branch 1 passes 0, and the other arm passes 2. Only the last arm opens
     * PanVerificationFragment for "fetch-pan" and skips cancelCallback on WAITING_FOR_INPUT. It
     * also uses a long toast for errors.
     */
    override fun invoke(result: ApiResult) {
        // Only 0 and 1 are matched exactly, so any other value, for example 2 or 7, runs the else
        // arm.
        when (branch) {

            0 -> {
                // ApiDefaults is treated as the in-flight state. A result that is none of
                // ApiDefaults, SuccessResult or ErrorResult falls through every check and changes
                // nothing.
                if (result is ApiDefaults) {
                    // Disable input while loading
                    fragment.binding.aggregator.isEnabled = false
                    fragment.binding.options.isEnabled = false
                    fragment.loadingDialog.show()
                }
                else if (result is SuccessResult) {
                    // Re-enable input
                    fragment.binding.aggregator.isEnabled = true
                    fragment.binding.options.isEnabled = true
                    // This is an unchecked cast, so a SuccessResult carrying any other data type
                    // throws ClassCastException here, after the inputs have already been
                    // re-enabled.
                    val customerState = result.data as CustomerStateResponse
                    // Every step of the chain is nullable. A response with no data gives a null
                    // state and null status, which ends in the final else branch and only
                    // dismisses the dialog.
                    val state = customerState.response?.data?.state
                    // A missing module becomes the empty string. Under WAITING_FOR_INPUT that
                    // matches no case and produces the toast "Unhandled step: " with nothing after
                    // it.
                    val moduleName = customerState.response?.data?.module?.name ?: ""
                    val atrStatus = customerState.response?.data?.atrWorkflowModuleStatus

                    // Only ALLOWED and ATTR_SERVER_INTERRUPTED are acted on. Any other status,
                    // including null, only closes the loading dialog, with input re-enabled.
                    if (atrStatus == "ALLOWED") {
                        // States other than the four below, including null, match no case. The
                        // loading dialog then stays on screen with the inputs enabled, and no
                        // callback is scheduled or cancelled.
                        when (state) {
                            "PROCESSING" -> {
                                // The dialog is deliberately left showing here, so the user keeps
                                // seeing the loading state while the next check is scheduled.
                                fragment.scheduleCallback()
                            }
                            "TERMINATED" -> {
                                // Cancels the pending callback and dismisses the dialog before
                                // leaving. Finishing the host activity after starting
                                // ActivityLoanRejection removes it from the task, so Back does not
                                // return to this flow.
                                fragment.cancelCallback()
                                fragment.loadingDialog.dismiss()
                                val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                fragment.startActivity(intent)
                                fragment.requireActivity().finish()
                            }
                            "WAITING_FOR_INPUT" -> {
                                // Every WAITING_FOR_INPUT outcome stops the polling first,
                                // whichever module is named, because each case hands control to
                                // the user or to another screen.
                                fragment.cancelCallback()
                                fragment.loadingDialog.dismiss()
                                when(moduleName) {
                                    "init-okyc" -> {
                                        // The captcha image may be null and is passed on as is.
                                        // The safe cast means nothing is shown if the host is not
                                        // a LoanStepsActivity.
                                        val imageData = customerState.response?.data?.module?.data?.captcha?.image
                                        (fragment.activity as? LoanStepsActivity)?.showFragment(2, imageData, "init-okyc")
                                    }
                                    "fetch-pan" -> {
                                        // go back to the previous screen
                                        val frag = fragment.requireActivity()
                                            .supportFragmentManager
                                        // With a null name and flags 0, popBackStack removes only
                                        // the topmost entry of the activity's fragment manager,
                                        // and it runs asynchronously. If the back stack is empty,
                                        // nothing is popped.
                                        frag.popBackStack(
                                            null,
                                            0
                                        )
                                    }
                                    "digilocker-redirect" -> {
                                        // The redirect URL goes into the same showFragment slot
                                        // used for the captcha image, with the module name as the
                                        // third argument telling the two apart.
                                        val imageData = customerState.response?.data?.module?.data?.redirectUrl
                                        (fragment.activity as? LoanStepsActivity)?.showFragment(2, imageData, "digilocker-redirect")
                                    }
                                    else -> {
                                        // The raw module name is shown to the user so an
                                        // unexpected step is visible, but the flow does not
                                        // advance.
                                        Toast.makeText(fragment.activity, "Unhandled step: $moduleName",
                                            Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                // Stop polling and offer a retry
                                fragment.loadingDialog.dismiss()
                                fragment.cancelCallback()
                                // The error text comes from the module, not from the response
                                // message used in the ErrorResult path.
                                val errorMessage = customerState.response?.data?.module?.error?.message
                                // When the module carries no message, nothing is shown. Polling is
                                // already cancelled and the dialog dismissed, so the screen simply
                                // stays idle.
                                errorMessage?.let {
                                    val messageTitle = fragment.resources.getString(R.string.something_went_wrong)
                                    AttemptsDialog().apply {
                                        // The attempt values are literals, so every show reports 4
                                        // attempts left and attempt 1, however many times this
                                        // state has already been reached.
                                        arguments = bundleOf(
                                            "attemptsLeft" to 4,
                                            "message" to it,
                                            "messageTitle" to messageTitle,
                                            "currentAttempt" to 1,
                                        )
                                        // This is the only value that differs between the arms'
                                        // dialogs. The module name and the branch-specific number
                                        // 1 are passed for the retry.
                                        onConfirm = ErrorMessageUpdater(fragment, moduleName, 1)
                                    }.show(fragment.requireActivity().supportFragmentManager, "OtpErrorDialog")
                                }
                            }
                        }
                    } else if (atrStatus == "ATTR_SERVER_INTERRUPTED") {
                        // Show technical-issue screen
                        val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                        fragment.startActivity(intent)
                        fragment.requireActivity().finish()
                    } else {
                        // Covers every other status, including null. Inputs were already
                        // re-enabled above, so the user can act again.
                        fragment.loadingDialog.dismiss()
                    }
                }
                else if (result is ErrorResult){
                    // Re-enable input
                    fragment.binding.aggregator.isEnabled = true
                    fragment.binding.options.isEnabled = true
                    fragment.loadingDialog.dismiss()
                    // Falls back to a fixed text when the server sent no message.
                    val message = result.responseMessage ?: "Unknown Error"
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show()
                }
            }

            // This arm mirrors branch 0 but dismisses the dialog before cancelling the callback
            // for WAITING_FOR_INPUT.
            1 -> {
                if (result is ApiDefaults) {
                    // Disable input while loading
                    fragment.binding.aggregator.isEnabled = false
                    fragment.binding.options.isEnabled = false
                    fragment.loadingDialog.show()
                }
                else if (result is SuccessResult) {
                    // Re-enable input
                    fragment.binding.aggregator.isEnabled = true
                    fragment.binding.options.isEnabled = true

                    // The same unchecked cast as branch 0 applies, with the same
                    // ClassCastException on unexpected data.
                    val customerState = result.data as CustomerStateResponse
                    val moduleName = customerState.response?.data?.module?.name ?: ""
                    val atrStatus = customerState.response?.data?.atrWorkflowModuleStatus

                    if (atrStatus == "ALLOWED") {
                        // The state is read only once the status is ALLOWED, which does not change
                        // the outcome of any other status.
                        val state = customerState.response?.data?.state
                        when (state) {
                            "PROCESSING" -> {
                                fragment.scheduleCallback()
                            }
                            "TERMINATED" -> {
                                fragment.cancelCallback()
                                fragment.loadingDialog.dismiss()
                                val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                fragment.startActivity(intent)
                                fragment.requireActivity().finish()
                            }
                            "WAITING_FOR_INPUT" -> {
                                fragment.loadingDialog.dismiss()
                                fragment.cancelCallback()
                                when (moduleName) {
                                    "init-okyc" -> {
                                        val imageData = customerState.response?.data?.module?.data?.captcha?.image
                                        (fragment.activity as? LoanStepsActivity)?.showFragment(2, imageData, "init-okyc")
                                    }
                                    "fetch-pan" -> {
                                        // go back to the previous screen
                                        val frag = fragment.requireActivity()
                                            .supportFragmentManager
                                        // Pops the top back-stack entry of the activity's manager,
                                        // the same as branch 0.
                                        frag.popBackStack(
                                            null,
                                            0
                                        )
                                    }
                                    "digilocker-redirect" -> {
                                        // A null URL is forwarded unchanged to showFragment.
                                        val redirectUrl =
                                            customerState
                                                .response
                                                ?.data
                                                ?.module
                                                ?.data
                                                ?.redirectUrl
                                        (fragment.activity as? LoanStepsActivity)?.showFragment(2, redirectUrl, "digilocker-redirect")
                                    }
                                    else -> {
                                        Toast.makeText(fragment.activity, "Unhandled step: $moduleName",
                                            Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                // Stop polling and offer a retry
                                fragment.loadingDialog.dismiss()
                                fragment.cancelCallback()
                                // A missing message again leaves the screen idle, with polling
                                // stopped.
                                val errorMessage = customerState.response?.data?.module?.error?.message
                                errorMessage?.let {
                                    val messageTitle = fragment.resources.getString(R.string.something_went_wrong)
                                    AttemptsDialog().apply {
                                        arguments = bundleOf(
                                            "attemptsLeft" to 4,
                                            "message" to it,
                                            "messageTitle" to messageTitle,
                                            "currentAttempt" to 1,
                                        )
                                        // This arm passes 0 to ErrorMessageUpdater, while branch 0
                                        // passes 1 and the else arm passes 2.
                                        onConfirm = ErrorMessageUpdater(fragment, moduleName, 0)
                                    }.show(fragment.requireActivity().supportFragmentManager, "OtpErrorDialog")
                                }
                            }
                        }
                    } else if (atrStatus == "ATTR_SERVER_INTERRUPTED") {
                        // Show technical-issue screen
                        val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                        // As in branch 0, the technical-issue screen replaces this activity
                        // without dismissing the dialog first.
                        fragment.startActivity(intent)
                        fragment.requireActivity().finish()
                    } else {
                        // Any status other than ALLOWED or ATTR_SERVER_INTERRUPTED only closes the
                        // dialog.
                        fragment.loadingDialog.dismiss()
                    }
                }
                else if (result is ErrorResult){
                    // Re-enable input
                    fragment.binding.aggregator.isEnabled = true
                    fragment.binding.options.isEnabled = true
                    fragment.loadingDialog.dismiss()
                    val message = result.responseMessage ?: "Unknown Error"
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                // The same loading state, but the dialog is shown before the inputs are disabled.
                if (result is ApiDefaults) {
                    fragment.loadingDialog.show()
                    fragment.binding.aggregator.isEnabled = false
                    fragment.binding.options.isEnabled = false
                }
                else if (result is SuccessResult) {
                    fragment.binding.aggregator.isEnabled = true
                    fragment.binding.options.isEnabled = true
                    // The same cast and null handling as the other arms. Here the state is kept as
                    // mainState.
                    val customerState = result.data as CustomerStateResponse
                    val mainState = customerState.response?.data?.state
                    val moduleName = customerState.response?.data?.module?.name ?: ""
                    val atrStatus = customerState.response?.data?.atrWorkflowModuleStatus
                    if (atrStatus == "ALLOWED") {
                        when (mainState) {
                            "PROCESSING" -> {
                                fragment.scheduleCallback()
                            }
                            "TERMINATED" -> {
                                // Dismisses the dialog before cancelling the callback, the reverse
                                // of the order in branch 0.
                                fragment.loadingDialog.dismiss()
                                fragment.cancelCallback()
                                val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                fragment.startActivity(intent)
                                fragment.requireActivity().finish()
                            }
                            "WAITING_FOR_INPUT" -> {
                                // Only the dialog is dismissed here. cancelCallback is not called
                                // on this path, unlike in the other two arms.
                                fragment.loadingDialog.dismiss()
                                when(moduleName) {
                                    "init-okyc" -> {
                                        // The captcha image is forwarded as in the other arms.
                                        val imageData = customerState.response?.data?.module?.data?.captcha?.image
                                        (fragment.activity as? LoanStepsActivity)?.showFragment(2, imageData, "init-okyc")
                                    }
                                    "fetch-pan" -> {
                                        // open PAN verification
                                        val nextFragment = PanVerificationFragment()
                                        // Unlike the other variants, "fetch-pan" moves forward
                                        // here. It replaces the content of R.id.container
                                        // through the parent fragment manager and adds the current
                                        // state to the back stack, so Back returns to this screen.
                                        // commit() applies the transaction asynchronously.
                                        val fm = fragment.parentFragmentManager
                                        fm.beginTransaction().apply {
                                            replace(R.id.container, nextFragment)
                                            addToBackStack(null)
                                            commit()
                                        }
                                    }
                                    "digilocker-redirect" -> {
                                        // The redirect URL is forwarded under the
                                        // "digilocker-redirect" tag.
                                        val imageData =
                                            customerState
                                                .response
                                                ?.data
                                                ?.module
                                                ?.data
                                                ?.redirectUrl
                                        (fragment.activity as? LoanStepsActivity)?.showFragment(2, imageData, "digilocker-redirect")
                                    }
                                    else -> {
                                        // Unknown module names produce the same short toast as in
                                        // the other arms.
                                        Toast.makeText(fragment.activity, "Unhandled step: $moduleName",
                                            Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                // Stop polling and offer a retry
                                fragment.loadingDialog.dismiss()
                                fragment.cancelCallback()
                                // Without a module error message, no dialog appears.
                                val errorMessage = customerState.response?.data?.module?.error?.message
                                errorMessage?.let {
                                    val messageTitle = fragment.resources.getString(R.string.something_went_wrong)
                                    AttemptsDialog().apply {
                                        arguments = bundleOf(
                                            "attemptsLeft" to 4,
                                            "message" to it,
                                            "messageTitle" to messageTitle,
                                            "currentAttempt" to 1,
                                        )
                                        // Passes 2, so ErrorMessageUpdater gets a value distinct
                                        // from both other arms.
                                        onConfirm = ErrorMessageUpdater(fragment, moduleName, 2)
                                    }.show(fragment.requireActivity().supportFragmentManager, "OtpErrorDialog")
                                }
                            }
                        }
                    } else if (atrStatus == "ATTR_SERVER_INTERRUPTED") {
                        // Show technical-issue screen
                        val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                        // The dialog is left as is while the activity is replaced.
                        fragment.startActivity(intent)
                        fragment.requireActivity().finish()
                    } else {
                        // Closes the dialog for any other status, including null.
                        fragment.loadingDialog.dismiss()
                    }
                }
                else if (result is ErrorResult){
                    // Here the dialog is dismissed before the inputs are re-enabled, the reverse
                    // of the other two arms.
                    fragment.loadingDialog.dismiss()
                    // Re-enable input
                    fragment.binding.aggregator.isEnabled = true
                    fragment.binding.options.isEnabled = true
                    val message = result.responseMessage ?: "Unknown Error"
                    // Only this arm shows the error with Toast.LENGTH_LONG.
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
