/*
 * Routes values observed by AadharInitiateFragment according to a mode fixed at construction.
 * Modes 0, 1 and any other number except 2 pass an ApiResult to fragment.handleResult, and mode 0
 * first unwraps it from a ResultEvent. Mode 2 reads the customer workflow state itself and changes
 * fragment state: it shows or dismisses the progress dialog found by tag, starts or stops polling
 * through the fragment's flag, runnable and handler, and opens follow-up screens.
 */
package app.kyc

import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.BusinessException
import app.core.ErrorReporter
import app.core.ProgressDialogFragment
import app.core.ResultEvent
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import app.core.AppExceptionScope
import io.sentry.Sentry
import kotlin.jvm.internal.Lambda

/**
 * Implements (Any?) -> Unit, so an instance can be passed wherever a one-argument observer
 * function is expected.
 */
class WorkflowStateHandler(
    private val fragment: AadharInitiateFragment,
    private val mode: Int
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // Each mode expects its own value type: mode 0 a ResultEvent, every other mode an
        // ApiResult, and a mismatched value makes the cast throw ClassCastException.
        when (mode) {
            0 -> {
                // A ResultEvent hands out its payload through getContentIfNotHandled(); a null
                // payload is skipped so nothing is handled twice.
                val result = (value as ResultEvent<*>).getContentIfNotHandled() as ApiResult?
                if (result != null) {
                    fragment.handleResult(result)
                }
            }

            1 -> fragment.handleResult(value as ApiResult)

            // Mode 2 is the only one that interprets the result here instead of handing it to the
            // fragment.
            2 -> handleState(value as ApiResult)

            else -> fragment.handleResult(value as ApiResult)
        }
    }

    /**
     * Drives the Aadhaar workflow from the customer state; states not listed below do nothing, so
     * any running poll continues, and a status not listed only closes the progress dialog.
     */
    private fun handleState(result: ApiResult) {
        // An ApiDefaults result only shows the progress dialog and returns, leaving polling as it
        // is.
        if (result is ApiDefaults) {
            ErrorReporter.showProgressDialog(fragment.parentFragmentManager)
            return
        }

        if (result is SuccessResult) {
            val state = result.data as CustomerStateResponse
            val currentState = state.response?.data?.state
            // A missing module name becomes "", so neither module branch below runs, though
            // polling is still stopped.
            val moduleName = state.response?.data?.module?.name ?: ""
            val status = state.response?.data?.atrWorkflowModuleStatus

            // currentState is only consulted when status is ALLOWED; a null status goes to the
            // else branch and only closes the dialog.
            when (status) {
                "ALLOWED" -> {
                    when (currentState) {
                        "WAITING_FOR_INPUT" -> {
                            // Backend waits for user input (captcha or OTP).
                            val dialog =
                                fragment.parentFragmentManager
                                    .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            if (dialog != null) {
                                dialog.dismiss()
                            }

                            if (moduleName == "init-okyc") {
                                // Extract and display captcha
                                try {
                                    val base64Captcha =
                                        state.response?.data?.module?.data?.captcha?.image
                                    // A null or malformed image string throws here and is caught
                                    // below, so the captcha view simply stays unchanged.
                                    val imageBytes = Base64.decode(base64Captcha, Base64.DEFAULT)
                                    val decodedImage =
                                        BitmapFactory.decodeByteArray(
                                            imageBytes,
                                            0,
                                            imageBytes.size
                                        )
                                    (fragment.binding!!.captchaImage as ImageView).setImageBitmap(decodedImage)
                                } catch (e: Exception) {
                                    // The decoding failure is only reported, never shown to the
                                    // user, and polling is still stopped afterwards.
                                    val exception = BusinessException(
                                        fragment.getString(R.string.error_server),
                                        fragment.getString(R.string.error_decoding_aadhaar_captcha),
                                        e
                                    )
                                    // Report the failure with the stored user id; reporting errors are ignored
                                    try {
                                        val context = ErrorReporter.appContext
                                        // An absent stored userId is reported as an empty string.
                                        val userId = context.getSharedPreferences("AppPrefs", 0)
                                            .getString("userId", "")
                                        Sentry.captureException(exception, AppExceptionScope(14, userId, exception))
                                    } catch (ignored: Exception) {
                                    }
                                }
                            } else if (moduleName == "authenticate-okyc") {
                                fragment.openOtpStep()
                            }
                            // Runs for every module name, so a WAITING_FOR_INPUT response always
                            // ends the poll loop until the fragment restarts it.
                            fragment.stopPolling()
                        }

                        "TERMINATED" -> {
                            val dialog =
                                fragment.parentFragmentManager
                                    .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            if (dialog != null) {
                                dialog.dismiss()
                            }

                            // Polling is stopped before the rejection screen opens and the current
                            // activity is finished.
                            fragment.stopPolling()
                            fragment.startActivity(Intent(fragment.requireActivity(), ActivityLoanRejection::class.java))
                            fragment.requireActivity().finish()
                        }

                        "PROCESSING" ->                 // Start polling while the backend is processing
                            if (!fragment.isPolling) {
                                fragment.isPolling = true
                                val runnable = Runnable { fragment.pollCustomerState() }
                                fragment.pollRunnable = runnable
                                fragment.handler.post(runnable)
                            }
                    }
                }

                "ATTR_SERVER_INTERRUPTED" -> {
                    // Unlike TERMINATED, this path neither dismisses the dialog nor stops polling
                    // before finishing the activity.
                    fragment.startActivity(Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java))
                    fragment.requireActivity().finish()
                }

                else -> (fragment.parentFragmentManager
                    .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
            }
            // Returning here keeps the ErrorResult check from running for a handled success.
            return
        }

        if (result is ErrorResult) {
            val dialog =
                fragment.parentFragmentManager
                    .findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
            if (dialog != null) {
                dialog.dismiss()
            }

            // A null responseMessage is shown as "Unknown Error".
            fragment.showMessage(
                result.responseMessage ?: "Unknown Error"
            )
        }
    }
}
