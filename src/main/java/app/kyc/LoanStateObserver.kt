/*
 * Turns results of the customer-state request into navigation on the consent screen, picked by the
 * branch number given at construction. Branches 0 and 1 pass the result on to the fragment's own
 * handler. The default branch reads the workflow state and module from a successful response. It
 * then asks the fragment to fetch again, moves the hosting LoanStepsActivity to another step, or
 * opens a rejection or technical-issue screen. Most exits first dismiss the progress dialog found
 * by its tag, then call cancelFetch on the fragment.
 */
package app.kyc

import android.content.Intent
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.ErrorReporter
import app.core.ProgressDialogFragment
import app.core.ResultEvent
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanStepsActivity

/**
 * Observer shared by the consent screen: branches 0 and 1 forward a state result to the
 * fragment, any other branch reacts to the customer workflow state.
 */
class LoanStateObserver(
    private val fragment: AadhaarConsentFragment,
    private val branch: Int,
) : Function1<Any?, Unit> {

    /**
     * The argument is untyped, so each branch casts it, and a value of the wrong type throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (branch) {
            0 -> {
                val event = p1 as ResultEvent<ApiResult>
                // getContentIfNotHandled lets a given event reach the handler once, so the same
                // event delivered again is ignored.
                event.getContentIfNotHandled()?.let { fragment.handleStateResult(it) }
            }
            1 -> fragment.handleStateResult(p1 as ApiResult)
            else -> {
                val result = p1 as ApiResult
                when {
                    // An ApiDefaults result is taken as a request in flight, so it only shows the
                    // progress dialog.
                    result is ApiDefaults -> ErrorReporter.showProgressDialog(fragment.getParentFragmentManager())
                    result is SuccessResult -> {
                        val customerStateResponse = result.data as CustomerStateResponse
                        // Every field is read through safe calls, so a missing part gives null, or
                        // an empty name, and no step matches.
                        val _state = customerStateResponse.response?.data?.state
                        val name = customerStateResponse.response?.data?.module?.name ?: ""
                        val moduleStatus =
                            customerStateResponse.response?.data?.atrWorkflowModuleStatus
                        // Any moduleStatus other than ALLOWED or ATTR_SERVER_INTERRUPTED, null
                        // included, leaves the screen as it is.
                        if (moduleStatus == "ALLOWED") {
                            if (_state == "PROCESSING") {
                                // While the state is PROCESSING the progress dialog stays open and
                                // the fragment is asked to fetch the state again.
                                fragment.fetchCustomerState();
                            } else if (_state == "WAITING_FOR_INPUT") {
                                (fragment.parentFragmentManager
                                    .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                fragment.cancelFetch()
                                // The module name picks the step: init-okyc shows step 2 with the
                                // captcha image, selfie shows step 3 with the photo, and
                                // digilocker-redirect shows step 2 with the redirect URL.
                                if (name != "init-okyc") {
                                    if (name != "selfie") {
                                        if (name != "digilocker-redirect") {
                                            // A name matching none of the three steps shows a
                                            // toast, but the dialog has already been dismissed and
                                            // fetching cancelled.
                                            fragment.showToast("Unhandled Step: $name")
                                        } else {
                                            (fragment.activity as? LoanStepsActivity)?.showFragment(
                                                2,
                                                customerStateResponse.response?.data?.module?.data?.redirectUrl,
                                                "digilocker-redirect"
                                            )
                                        }
                                    } else {
                                        (fragment.activity as? LoanStepsActivity)?.let {
                                            // If the host activity is not a LoanStepsActivity, the
                                            // safe cast gives null and no step is shown.
                                            it.showFragment(
                                                3,
                                                customerStateResponse.response?.data?.module?.data?.photo
                                            )
                                        }
                                    }
                                } else {
                                    (fragment.activity as? LoanStepsActivity)?.showFragment(
                                        2,
                                        customerStateResponse.response?.data?.module?.data?.captcha
                                            ?.image,
                                        "init-okyc"
                                    )
                                }
                            } else if (_state == "WAITING_FOR_ERROR_RECOVERY") {
                                (fragment.parentFragmentManager
                                    .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                // For error recovery, only the dialog and fetching are stopped,
                                // and nothing else changes on screen.
                                fragment.cancelFetch()
                            } else if (_state == "TERMINATED") {
                                (fragment.parentFragmentManager
                                    .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                fragment.cancelFetch()
                                fragment.startActivity(
                                    Intent(
                                        fragment.requireActivity(),
                                        ActivityLoanRejection::class.java
                                    )
                                )
                                // Finishing the activity after starting the rejection screen
                                // removes the loan steps from the back stack.
                                fragment.requireActivity().finish()
                            }
                        } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                            // Here the progress dialog is not dismissed and cancelFetch is not
                            // called before the technical-issue screen opens.
                            fragment.startActivity(
                                Intent(
                                    fragment.requireContext(),
                                    ActivityTechnicalIssue::class.java
                                )
                            )
                            fragment.requireActivity().finish()
                        }
                    }
                    // On an error result the dialog is dismissed, but fetching is not cancelled
                    // and nothing is shown to the user.
                    result is ErrorResult ->
                        (fragment.parentFragmentManager
                            .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                }
            }
        }
    }
}
