/*
 * Turns each result of a customer state request into screen changes on a PanVerificationFragment.
 * Each invocation unwraps a ResultEvent. A loading result disables the button. An error result
 * re-enables it, dismisses the progress dialog and shows a snackbar. A success result reads the
 * workflow status and state from a CustomerStateResponse and, from those, starts or stops the
 * fragment's state polling, opens ConfirmPanFragment, shows a retry dialog, or leaves for a
 * rejection or technical issue screen. The branch value picks one of three variants of this flow,
 * which differ in progress display, module handling and error recovery.
 */
package app.kyc

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult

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
 * Branch 0 also shows a progress dialog on loading and ignores modules other than confirm-pan;
 * branch 1 reports unknown modules in a snackbar; any other value handles neither module steps nor
 * error recovery. Extending Lambda with arity 1 and implementing Function1 lets an instance be
 * passed wherever an (Any?) -> Unit callback is expected.
 */
class KycStateHandler(val fragment: PanVerificationFragment, val branch: Int) : Lambda<Unit>(1), Function1<Any?, Unit> {
    /**
     * event must be a ResultEvent or the cast throws; when getContentIfNotHandled yields null the
     * call does nothing.
     */
    override fun invoke(event: Any?) {
        when (branch) {
            0 -> {
                // Content that is not ApiDefaults, ErrorResult or SuccessResult matches no case
                // and is ignored.
                val eventContent= (event as ResultEvent<*>).getContentIfNotHandled() as ApiResult?
                    if (eventContent != null){
                        when (eventContent) {
                            is ApiDefaults->{
                                // Only branch 0 shows a progress dialog here; the button stays
                                // disabled until an error or success result re-enables it, so it
                                // cannot be pressed again meanwhile.
                                showProgressDialog(fragment.parentFragmentManager)
                                (fragment.binding.button as Button).isEnabled=false
                            }
                            is ErrorResult ->{
                                (fragment.binding.button as Button).isEnabled=true
                                (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                // A null responseMessage falls back to a fixed text. The dialog
                                // lookup before it uses a safe cast, so if nothing sits under that
                                // tag, nothing is dismissed.
                                fragment.showSnackbar(eventContent.responseMessage ?: "Unknown error")
                            }
                            is SuccessResult ->{
                                (fragment.binding.button as Button).isEnabled=true
                                (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                // data must be a CustomerStateResponse or this cast throws. A null
                                // response leaves state and status null and moduleName empty, and
                                // a null status matches no case, so only the button and dialog
                                // reset happen.
                                val response=(eventContent.data as CustomerStateResponse).response
                                val state=response?.data?.state
                                val moduleName= response?.data?.module?.name ?:""
                                // Status and state are matched as exact strings; only ALLOWED and
                                // ATTR_SERVER_INTERRUPTED lead anywhere, and any other status is
                                // ignored.
                                when(response?.data?.atrWorkflowModuleStatus){
                                    "ALLOWED"->{
                                        when(state){
                                            "WAITING_FOR_INPUT"->{
                                                // Polling stops as soon as input is awaited,
                                                // whatever the module name turns out to be.
                                                fragment.stopStatePolling()
                                                // For example, confirm-pan opens ConfirmPanFragment,
                                                // fetch-pan does nothing, and any other name,
                                                // including a missing module, is silently ignored in
                                                // this branch.
                                                when(moduleName){
                                                    "confirm-pan"->{
                                                        val jsonData =
                                                            Gson().toJson(eventContent.data.response?.data?.module?.data)
                                                        val bundle = Bundle().apply {
                                                            putString("kyc_data", jsonData)
                                                            putString("redirect_from_fragment","fragment")
                                                        }
                                                        // ConfirmPanFragment replaces the content of
                                                        // R.id.container, and the transaction goes on the
                                                        // back stack, so Back returns to this fragment.
                                                        fragment.parentFragmentManager.beginTransaction()
                                                            .replace(
                                                                R.id.container,
                                                                ConfirmPanFragment().apply {
                                                                    arguments = bundle
                                                                }
                                                            ).addToBackStack(null).commit()
                                                    }
                                                    "fetch-pan"->{
                                                    }


                                                }

                                            }
                                            "PROCESSING"->{
                                                // PROCESSING only starts polling; it stops when a
                                                // later result carries another state.
                                                fragment.startStatePolling()
                                            }
                                            "WAITING_FOR_ERROR_RECOVERY"->{
                                                fragment.stopStatePolling()
                                                // The retry dialog appears only when the module
                                                // carries an error message; without one, polling is
                                                // stopped and nothing is shown.
                                                response?.data?.module?.error?.message?.let { errorMessage ->
                                                    val identifier =moduleName
                                                    val messageTitle =
                                                        fragment.resources.getString(R.string.alert_error)
                                                    // calledFrom is 1 here and 0 in branch 1; moduleName
                                                    // is passed on as read from the response.
                                                    val onRetryClickListener = RetryClickListener(
                                                        fragment = fragment,
                                                        moduleName =identifier,
                                                        calledFrom = 1
                                                    )
                                                    // The dialog always opens with attemptsLeft 4 and
                                                    // currentAttempt 1. It is shown on the activity's
                                                    // fragment manager under the tag OtpErrorDialog, and
                                                    // confirming runs the retry listener.
                                                    AttemptsDialog().apply {
                                                        arguments = Bundle().apply {
                                                            putInt(
                                                                "attemptsLeft",
                                                                4
                                                            )
                                                            putString("message", errorMessage)
                                                            putString("messageTitle", messageTitle)
                                                            putInt("currentAttempt", 1)
                                                        }
                                                        onConfirm = onRetryClickListener
                                                    }.show(
                                                        fragment.requireActivity().supportFragmentManager,
                                                        "OtpErrorDialog"
                                                    )
                                                }
                                                        }
                                            "TERMINATED"->{
                                                // Polling stops before the rejection screen opens
                                                // and the host activity finishes, so Back cannot
                                                // return to this flow.
                                                fragment.stopStatePolling()
                                                fragment.startActivity(Intent(fragment.requireActivity(), ActivityLoanRejection::class.java))
                                                fragment.requireActivity().finish()
                                            }
                                            else ->{}
                                        }
                                    }
                                    "ATTR_SERVER_INTERRUPTED"->{
                                        // Unlike TERMINATED, this path finishes the activity
                                        // without calling stopStatePolling.
                                        fragment.startActivity(Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java))
                                        fragment.requireActivity().finish()
                                    }
                                    else ->{}
                                }
                            }
                        }
                    }
            }
            // Branch 1 follows the branch 0 flow with three differences: loading only disables the
            // button, an unknown module name shows a snackbar, and the retry listener gets
            // calledFrom 0.
            1 -> {
                val eventContent = (event as ResultEvent<*>).getContentIfNotHandled() as ApiResult?
                if (eventContent != null) {
                    when (eventContent) {
                        is ApiDefaults -> {
                            (fragment.binding.button as Button).isEnabled = false
                        }
                        is ErrorResult -> {
                            (fragment.binding.button as Button).isEnabled = true
                            (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                            fragment.showSnackbar(
                                eventContent.responseMessage ?: "Unknown Error"
                            )
                        }
                        is SuccessResult -> {
                            (fragment.binding.button as Button).isEnabled = true
                            (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                            val response = (eventContent.data as CustomerStateResponse).response
                            val state = response?.data?.state
                            val moduleName = response?.data?.module?.name ?: ""
                            // Any status other than ALLOWED or ATTR_SERVER_INTERRUPTED, including
                            // null, falls to else and is ignored.
                            when (response?.data?.atrWorkflowModuleStatus) {
                                "ALLOWED" -> {
                                    when (state) {
                                        "PROCESSING" -> {
                                            fragment.startStatePolling()
                                        }
                                        "WAITING_FOR_INPUT" -> {
                                            fragment.stopStatePolling()
                                            when (moduleName) {
                                                "confirm-pan" -> {
                                                    val jsonData =
                                                        Gson().toJson(eventContent.data.response?.data?.module?.data)
                                                    val bundle = Bundle().apply {
                                                        putString("kyc_data", jsonData)
                                                        putString(
                                                            "redirect_from_fragment",
                                                            "fragment"
                                                        )
                                                    }
                                                    fragment.parentFragmentManager.beginTransaction()
                                                        .replace(
                                                            R.id.container,
                                                            ConfirmPanFragment().apply {
                                                                arguments = bundle
                                                            }
                                                        ).addToBackStack(null).commit()
                                                }
                                                else ->{
                                                    // For example, a module named fetch-pan shows
                                                    // Unhandled Step: fetch-pan here, whereas branch 0
                                                    // ignores it silently.
                                                    fragment.showSnackbar("Unhandled Step: $moduleName")

                                                }
                                            }
                                        }
                                        "WAITING_FOR_ERROR_RECOVERY" -> {
                                            fragment.stopStatePolling()
                                            response?.data?.module?.error?.message?.let { errorMessage ->
                                                val identifier = moduleName
                                                val messageTitle =
                                                    fragment.resources.getString(R.string.alert_error)
                                                // calledFrom 0 marks this listener apart from the
                                                // one built in branch 0.
                                                val onRetryClickListener = RetryClickListener(
                                                    fragment = fragment,
                                                    moduleName = identifier,
                                                    calledFrom = 0
                                                )
                                                AttemptsDialog().apply {
                                                    arguments = Bundle().apply {
                                                        putInt(
                                                            "attemptsLeft",
                                                            4
                                                        )
                                                        putString("message", errorMessage)
                                                        putString("messageTitle", messageTitle)
                                                        putInt("currentAttempt", 1)
                                                    }
                                                    onConfirm = onRetryClickListener
                                                }.show(
                                                    fragment.requireActivity().supportFragmentManager,
                                                    "OtpErrorDialog"
                                                )
                                            }

                                        }
                                        "TERMINATED" -> {
                                            fragment.stopStatePolling()
                                            // Same order as branch 0: stop polling, open the
                                            // rejection screen, then finish the host activity.
                                            fragment.startActivity(
                                                Intent(
                                                    fragment.requireActivity(),
                                                    ActivityLoanRejection::class.java
                                                )
                                            )
                                            fragment.requireActivity().finish()
                                        }
                                        else -> {}
                                    }
                                }
                                "ATTR_SERVER_INTERRUPTED" -> {
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireContext(),
                                            ActivityTechnicalIssue::class.java
                                        )
                                    )
                                    fragment.requireActivity().finish()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
            else -> {
                // Any other branch value only starts or stops polling and handles termination.
                // WAITING_FOR_INPUT just stops polling without opening a module screen, and
                // WAITING_FOR_ERROR_RECOVERY matches no case, so polling is left as it was.
                val eventContent = (event as ResultEvent<*>).getContentIfNotHandled() as ApiResult?
                if (eventContent != null) {
                    when (eventContent) {
                        is ApiDefaults -> {
                            (fragment.binding.button as Button).isEnabled = false
                        }
                        is ErrorResult -> {
                            (fragment.binding.button as Button).isEnabled = true
                            (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                            fragment.showSnackbar(
                                eventContent.responseMessage ?: "Unknown Error"
                            )
                        }
                        is SuccessResult -> {
                            (fragment.binding.button as Button).isEnabled = true
                            (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                            val response = (eventContent.data as CustomerStateResponse).response
                            val state = response?.data?.state
                            // No module name is read here, since no state in this branch depends
                            // on it.
                            when (response?.data?.atrWorkflowModuleStatus) {
                                "ALLOWED" -> {
                                    when (state) {
                                        "PROCESSING" -> {
                                            // For example, a success with status ALLOWED and state
                                            // PROCESSING starts polling; a later one with
                                            // WAITING_FOR_INPUT stops it and leaves the screen as
                                            // it is.
                                            fragment.startStatePolling()
                                        }
                                        "WAITING_FOR_INPUT" -> {
                                            fragment.stopStatePolling()
                                        }
                                        "TERMINATED" -> {
                                            fragment.stopStatePolling()
                                            fragment.startActivity(
                                                Intent(
                                                    fragment.requireActivity(),
                                                    ActivityLoanRejection::class.java
                                                )
                                            )
                                            fragment.requireActivity().finish()
                                        }
                                        else -> {}
                                    }
                                }
                                "ATTR_SERVER_INTERRUPTED" -> {
                                    // This status leads to the technical issue screen whatever the
                                    // state value is.
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireContext(),
                                            ActivityTechnicalIssue::class.java
                                        )
                                    )
                                    fragment.requireActivity().finish()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }
}
