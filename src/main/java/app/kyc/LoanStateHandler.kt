/*
 * Turns the results of selfie face verification and customer-state polls into navigation, dialogs
 * and poll control for the hosting SelfieFragment. Each observer gets its own instance, and
 * caseIndex, fixed at construction, picks the branch that runs. Case 0 handles a verification
 * result: on a match it sends a truncated percentage score through viewModel.updateSelfieScore and
 * attaches a case-2 handler to updateFaceMatchScoreResponse. Cases 1, 2 and the rest read
 * atrWorkflowModuleStatus, then state, then module name from a CustomerStateResponse. They map
 * these to schedulePoll, cancelPoll, a step fragment, a dialog, or a new activity that finishes
 * the host. The handler holds only the fragment and its index; the button, loadingDialog, view
 * model and polling all live on the fragment.
 */
package app.kyc

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import app.core.ResultEvent
import data.Analytics
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.FaceVerificationResponse
import com.belvalix.models.SelfieScoreRequest
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanStepsActivity

/**
 * Observer callbacks of [SelfieFragment]: 0 handles the face verification result,
 * 1 and 3 the customer state, 2 the face match score update.
 */
class LoanStateHandler(private val fragment: SelfieFragment, private val caseIndex: Int) : Function1<Any, Unit> {
    /**
     * Cases 0 and 2 expect a ResultEvent wrapping an ApiResult, while case 1 and the else branch
     * expect a bare ApiResult; a value of another type fails the cast with an exception. Any
     * caseIndex outside 0 to 2, not just 3, falls to the else branch.
     */
    override fun invoke(value: Any) {
        when (caseIndex) {
            0 -> {
                // If getContentIfNotHandled gives null, the let below is skipped and this call
                // changes nothing in the UI.
                val result = (value as ResultEvent<*>).getContentIfNotHandled() as ApiResult?
                result?.let { apiResult ->
                    when (apiResult) {
                        is SuccessResult -> {
                            // The button is re-enabled and the loading dialog dismissed before the
                            // status is checked, so both a match and a non-success status leave
                            // the screen usable.
                            fragment.binding!!.button.isEnabled = true
                            fragment.loadingDialog.dismiss()

                            // The payload is cast without a check; a SuccessResult carrying any
                            // other type throws here.
                            val response = apiResult.data as FaceVerificationResponse
                            if (response.status == "success") {
                                // The score is truncated, not rounded. For example, a
                                // same_face_confidence of 0.876 gives 87.6, and toInt yields 87; a
                                // value of 1.0 yields 100.
                                val confidencePercentage = (response.result.same_face_confidence * 100).toInt()
                                val selfie = SelfieScoreRequest()
                                selfie.faceMatchScore = confidencePercentage
                                Analytics.logEvent("Selfie Verified")
                                Analytics.logUserEvent(fragment.requireActivity(), fragment.advertisingId.toString(), "Selfie Verified")
                                // The score update is sent first, and its result arrives through
                                // updateFaceMatchScoreResponse, which the next two lines observe.
                                fragment.viewModel.updateSelfieScore(fragment.authToken, selfie)
                                // Observers already on this LiveData for the view's lifecycle are
                                // removed first. Without this, each successful verification would
                                // add one more case-2 handler, and a single score result would be
                                // handled several times.
                                fragment.viewModel.updateFaceMatchScoreResponse.removeObservers(fragment.viewLifecycleOwner)
                                // A fresh handler with index 2 receives the score update result.
                                // It is tied to viewLifecycleOwner, so it stops receiving when the
                                // fragment's view is destroyed.
                                fragment.viewModel.updateFaceMatchScoreResponse.observe(fragment.viewLifecycleOwner, LoanStateHandler(fragment, 2)::invoke)
                            } else {
                                // Any status other than the exact string "success" only shows this
                                // toast; no score is sent and no observer is attached.
                                Toast.makeText(fragment.activity, "Something went wrong..", Toast.LENGTH_SHORT).show()
                            }
                        }
                        is ErrorResult -> {
                            // An error re-enables the button so the user can try again, and the
                            // message display is left to showError.
                            fragment.binding!!.button.isEnabled = true
                            SelfieFragment.showError(fragment, apiResult)
                        }
                        is ApiDefaults -> fragment.binding!!.button.isEnabled = false
                    }
                }
            }
            1 -> {
                // This value is not wrapped in a ResultEvent, so the same result delivered twice
                // is handled twice.
                val apiResult = value as ApiResult
                when (apiResult) {
                    is ApiDefaults -> { 
                        // The loading dialog shown here stays up until a branch below dismisses
                        // it.
                        fragment.loadingDialog.show()
                    }
                    is SuccessResult -> {
                        val userStateResponse = apiResult.data as CustomerStateResponse
                        
                        val stateFromResponse = userStateResponse.response?.data?.state
                        // A missing module name becomes an empty string here, while cases 2 and 3
                        // use "Unknown"; this only changes the text of the unhandled-step toast.
                        val currentStep = userStateResponse.response?.data?.module?.name ?: ""

                        val atrworkflowStatus = userStateResponse.response?.data?.atrWorkflowModuleStatus
                        
                        // Only "ALLOWED" and "ATTR_SERVER_INTERRUPTED" act; any other status,
                        // including null, only closes the dialog and leaves the poll untouched.
                        if(atrworkflowStatus == "ALLOWED") {

                            // This when has no else branch. With status "ALLOWED" and a null or
                            // unlisted state, nothing runs and the loading dialog stays up.
                            when (stateFromResponse) {
                                "WAITING_FOR_INPUT" -> {
                                    fragment.loadingDialog.dismiss()

                                    // Polling is cancelled before the step is handled, so no
                                    // further state checks are scheduled from this screen.
                                    fragment.cancelPoll()
                                    when (currentStep) {
                                        "selfie" -> {
                                            // The safe cast means that if the host is not a
                                            // LoanStepsActivity, nothing is shown. The photo
                                            // passed on may be null when any link in the response
                                            // chain is missing.
                                            val step = fragment.activity as? LoanStepsActivity
                                            step?.showFragment(3, userStateResponse.response?.data?.module?.data?.photo)
                                        }
                                        "personal-details" -> {
                                            val activity = fragment.requireActivity()
                                            val message = fragment.resources.getString(2131952172)
                                            val messageTitle = fragment.resources.getString(2131952175)
                                            // The dialog receives attemptsLeft 4 and
                                            // currentAttempt 1 as fixed values, the same in every
                                            // branch of this class that builds one.
                                            val attemptsLeft = 4
                                            val dialog = OtpSuccessDialog()
                                            val bundle = Bundle()
                                            bundle.putInt("attemptsLeft", attemptsLeft)
                                            bundle.putString("message", message)
                                            bundle.putString("messageTitle", messageTitle)
                                            bundle.putInt("currentAttempt", 1)
                                            dialog.arguments = bundle
                                            // OK goes on to the personal-details step.
                                            dialog.onRetryClick = {
                                                fragment.cancelPoll()
                                                LoanStepNavigationLambda(fragment, 0)()
                                            }
                                            // Arguments are set before show so the dialog can read
                                            // them once it is created.
                                            dialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                        }
                                        else -> {
                                            // For example, a missing module name shows "Unhandled
                                            // Step: " with nothing after it, because of the
                                            // empty-string default above.
                                            Toast.makeText(fragment.activity, "Unhandled Step: $currentStep", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }

                                "PROCESSING" -> {
                                    // While processing, the loading dialog is left up and only
                                    // another poll is scheduled. For example, status "ALLOWED"
                                    // with state "PROCESSING" does nothing else.
                                    fragment.schedulePoll()
                                }

                                "TERMINATED" -> {
                                    // Polling stops before the rejection screen opens. Finishing
                                    // the host activity afterwards removes it from the back stack,
                                    // so Back does not return to the selfie step.
                                    fragment.cancelPoll()
                                    fragment.loadingDialog.dismiss()
                                    val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                    fragment.startActivity(intent)
                                    fragment.requireActivity().finish()
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    // In this case no error dialog is shown, unlike cases 2 and 3;
                                    // the loading dialog is closed and polling stops.
                                    fragment.loadingDialog.dismiss()
                                    fragment.cancelPoll()
                                }
                            }
                        } else if(atrworkflowStatus == "ATTR_SERVER_INTERRUPTED") {
                            // For an interrupted server, the technical-issue screen replaces the
                            // host activity.
                            fragment.loadingDialog.dismiss()
                            val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                            fragment.startActivity(intent)
                            fragment.requireActivity().finish()
                        } else {
                            // Any other status, including null, only closes the dialog and leaves
                            // the poll untouched.
                            fragment.loadingDialog.dismiss()
                        }
                    }
                    is ErrorResult -> {
                        fragment.loadingDialog.dismiss()
                        // A null responseMessage falls back to "Unknown Error".
                        Toast.makeText(fragment.activity, apiResult.responseMessage ?: "Unknown Error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            2 -> {
                // This handler is attached in case 0, and only that attachment is shown. A null
                // from getContentIfNotHandled means no change in the UI.
                val selfieResult = (value as ResultEvent<*>).getContentIfNotHandled() as ApiResult?
                selfieResult?.let { selfieApiResult ->
                    when (selfieApiResult) {
                        is SuccessResult -> {
                            // The loading dialog is dismissed up front for every successful score
                            // update, so the branches below do not dismiss it again.
                            fragment.loadingDialog.dismiss()
                            val userStateResponse = selfieApiResult.data as CustomerStateResponse

                            
                            val state = userStateResponse.response?.data?.state
                            // A missing module name reads as "Unknown", which matches neither step
                            // and leads to the unhandled-step toast.
                            val currentStep = userStateResponse.response?.data?.module?.name ?: "Unknown"
                            val atrworkflowStatus = userStateResponse.response?.data?.atrWorkflowModuleStatus
                            // If the status is neither "ALLOWED" nor "ATTR_SERVER_INTERRUPTED", no
                            // branch runs, and only the button line at the end takes effect.
                            if (atrworkflowStatus == "ALLOWED") {

                                when (state) {
                                    "WAITING_FOR_INPUT" -> {
                                        fragment.cancelPoll()
                                        when (currentStep) {
                                            "selfie" -> {
                                                val step = fragment.activity as? LoanStepsActivity
                                                // The photo from the response is passed on; it can
                                                // be null.
                                                step?.showFragment(3, userStateResponse.response?.data?.module?.data?.photo)
                                            }
                                            "personal-details" -> {
                                                val activity = fragment.requireActivity()
                                                val message = fragment.resources.getString(2131952172)
                                                val messageTitle = fragment.resources.getString(2131952175)
                                                val attemptsLeft = 4
                                                val dialog = OtpSuccessDialog()
                                                val bundle = Bundle()
                                                bundle.putInt("attemptsLeft", attemptsLeft)
                                                bundle.putString("message", message)
                                                bundle.putString("messageTitle", messageTitle)
                                                bundle.putInt("currentAttempt", 1)
                                                dialog.arguments = bundle
                                                // OK stops polling before running the navigation
                                                // action built with index 1.
                                                dialog.onRetryClick = {
                                                    fragment.cancelPoll()
                                                    LoanStepNavigationLambda(fragment, 1)()
                                                }
                                                dialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                            }
                                            else -> {
                                                Toast.makeText(fragment.activity, "Unhandled Step: $currentStep", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    }

                                    "PROCESSING" -> {
                                        // A still-processing state only schedules another poll;
                                        // the button is re-enabled below regardless.
                                        fragment.schedulePoll()
                                    }

                                    "TERMINATED" -> {
                                        // The rejection screen opens and the host finishes. Unlike
                                        // case 1, no dismiss is needed here because it happened at
                                        // the top of this branch.
                                        fragment.cancelPoll()
                                        val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                        fragment.startActivity(intent)
                                        fragment.requireActivity().finish()
                                    }

                                    "WAITING_FOR_ERROR_RECOVERY" -> {
                                        // If the module error or its message is null, no dialog
                                        // appears, but polling is still cancelled below.
                                        val errorData = userStateResponse.response?.data?.module?.error
                                        errorData?.message?.let { message ->
                                            val activity = fragment.requireActivity()
                                            // Unlike the success dialog, this title comes from a
                                            // named string resource.
                                            val messageTitle = fragment.resources.getString(R.string.error)
                                            val attemptsLeft = 4
                                            val dialog = AttemptsDialog()
                                            val bundle = Bundle()
                                            bundle.putInt("attemptsLeft", attemptsLeft)
                                            bundle.putString("message", message)
                                            bundle.putString("messageTitle", messageTitle)
                                            bundle.putInt("currentAttempt", 1)
                                            dialog.arguments = bundle
                                            // Retry reports the failed step, so the backend offers
                                            // it again.
                                            dialog.onRetryClick = ErrorMessageAction(fragment, currentStep, 0)
                                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                        }
                                        // Polling stops whether or not the error dialog was shown.
                                        fragment.cancelPoll()
                                    }

                                    else -> Toast.makeText(fragment.activity, "Unhandled State: $state", Toast.LENGTH_SHORT).show()
                                }
                            } else if(atrworkflowStatus == "ATTR_SERVER_INTERRUPTED") {
                                // For an interrupted server, the technical-issue screen opens and
                                // the host finishes.
                                val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                                fragment.startActivity(intent)
                                fragment.requireActivity().finish()
                            }

                            // This runs after whichever success branch was taken, including those
                            // that start another activity and finish the host.
                            fragment.binding!!.button.isEnabled = true
                        }
                        is ErrorResult -> {
                            // On error, the message display is left to showError, then the button
                            // is enabled for another try.
                            SelfieFragment.showError(fragment, selfieApiResult)
                            fragment.binding!!.button.isEnabled = true
                        }
                        is ApiDefaults -> fragment.binding!!.button.isEnabled = false
                    }
                }
            }
            else -> {
                // Like case 1, this takes a bare ApiResult, so repeated deliveries are each
                // handled.
                val userStateResult = value as ApiResult
                when (userStateResult) {
                    is SuccessResult -> {
                        // The dialog is dismissed and the button enabled before any field is read.
                        // For example, a null atrWorkflowModuleStatus matches neither branch, and
                        // these two lines are all that happen.
                        fragment.loadingDialog.dismiss()
                        fragment.binding!!.button.isEnabled = true

                        val customerState = userStateResult.data as CustomerStateResponse


                        // A missing module name becomes "Unknown", so it goes to the
                        // unhandled-step toast.
                        val currentStep = customerState.response?.data?.module?.name ?: "Unknown"
                        val state = customerState.response?.data?.state

                        val atrworkflowStatus = customerState.response?.data?.atrWorkflowModuleStatus
                        if(atrworkflowStatus == "ALLOWED") {

                            // With no else branch, a null or unlisted state does nothing beyond
                            // the dismiss and enable above.
                            when (state) {
                                "WAITING_FOR_INPUT" -> {
                                    // Polling is cancelled as soon as input is awaited, before the
                                    // step is checked.
                                    fragment.cancelPoll()
                                    when (currentStep) {
                                        "selfie" -> {
                                            val step = fragment.activity as? LoanStepsActivity
                                            // If the host is not a LoanStepsActivity, the safe
                                            // cast yields null and no fragment is shown.
                                            step?.showFragment(3, customerState.response?.data?.module?.data?.photo)
                                        }
                                        "personal-details" -> {
                                            val activity = fragment.requireActivity()
                                            val message = fragment.resources.getString(2131952172)
                                            val messageTitle = fragment.resources.getString(2131952175)
                                            val attemptsLeft = 4
                                            val dialog = OtpSuccessDialog()
                                            val bundle = Bundle()
                                            bundle.putInt("attemptsLeft", attemptsLeft)
                                            bundle.putString("message", message)
                                            bundle.putString("messageTitle", messageTitle)
                                            bundle.putInt("currentAttempt", 1)
                                            dialog.arguments = bundle
                                            // Unlike the same dialog in cases 1 and 2, this OK
                                            // does not cancel polling before moving on.
                                            dialog.onRetryClick = {
                                                LoanStepNavigationLambda(fragment, 2)()
                                            }
                                            dialog.show(activity.supportFragmentManager, "OtpSuccessDialog")
                                        }
                                        else -> {
                                            Toast.makeText(fragment.activity, "Unhandled Step: $currentStep", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }

                                "PROCESSING" -> {
                                    // Processing only schedules the next poll; the loading dialog
                                    // has already been dismissed above.
                                    fragment.schedulePoll()
                                }

                                "TERMINATED" -> {
                                    // Polling is cancelled first, then the rejection screen opens
                                    // and the host is finished.
                                    fragment.cancelPoll()
                                    val intent = Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                    fragment.startActivity(intent)
                                    fragment.requireActivity().finish()
                                }

                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    // If the module error or its message is null, no dialog
                                    // appears, but polling is still cancelled below.
                                    val errorData = customerState.response?.data?.module?.error
                                    errorData?.message?.let { message ->
                                        val activity = fragment.requireActivity()
                                        val messageTitle = fragment.resources.getString(R.string.error)
                                        val attemptsLeft = 4
                                        val dialog = AttemptsDialog()
                                        val bundle = Bundle()
                                        bundle.putInt("attemptsLeft", attemptsLeft)
                                        bundle.putString("message", message)
                                        bundle.putString("messageTitle", messageTitle)
                                        bundle.putInt("currentAttempt", 1)
                                        dialog.arguments = bundle
                                        // Retry runs the same error action as case 2, here built
                                        // with index 1.
                                        dialog.onRetryClick = ErrorMessageAction(fragment, currentStep, 1)
                                        dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                    }
                                    // Polling stops whether or not the error dialog was shown.
                                    fragment.cancelPoll()
                                }
                            }
                        } else if(atrworkflowStatus == "ATTR_SERVER_INTERRUPTED") {
                            // For an interrupted server, the technical-issue screen replaces the
                            // host activity.
                            val intent = Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java)
                            fragment.startActivity(intent)
                            fragment.requireActivity().finish()
                        }
                    }
                    is ErrorResult -> {
                        // On error, the button is enabled and the dialog closed before the toast
                        // shows.
                        fragment.binding!!.button.isEnabled = true
                        fragment.loadingDialog.dismiss()
                        // A null responseMessage shows "Unknown Error". This toast uses
                        // LENGTH_LONG, where case 1 uses LENGTH_SHORT.
                        Toast.makeText(fragment.activity, userStateResult.responseMessage ?: "Unknown Error", Toast.LENGTH_LONG).show()
                        
                    }
                    is ApiDefaults -> fragment.binding!!.button.isEnabled = false
                }
            }
        }
    }
}
