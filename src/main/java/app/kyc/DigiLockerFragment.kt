/*
 * Drives the Aadhaar verification step of the loan flow by reacting to customer-state responses
 * from DigiLockerViewModel. onCreate reads the auth token and advertising ID from preferences, and
 * onViewCreated wires the button and four LiveData observers. handleState turns each ApiResult
 * into UI: it toggles the button, dismisses the shared progress dialog, and routes on the returned
 * state to the rejection, OTP, captcha, retry-dialog or technical-issue screens. A PROCESSING
 * state re-queries through a handler runnable until another state arrives, and cancelPolling and
 * onDestroyView stop that loop.
 */
package app.kyc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import data.DigiLockerBinding
import app.core.AttemptsDialog
import app.core.ProgressDialogFragment
import app.support.ClickHandler
import messages.MessageSnackbar
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.DigiLockerViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DigiLockerFragment : Hilt_DigiLockerFragment() {

    val viewModel: DigiLockerViewModel by viewModels()

    private var _binding: DigiLockerBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    val binding get() = _binding!!

    var authToken: String? = null
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment, which is where poll runnables run.
     */
    val handler = android.os.Handler()
    var pollRunnable: Runnable? = null
    /**
     * Stays true while a poll is queued, so repeated PROCESSING results never queue a second
     * runnable.
     */
    var isPolling = false

    var captchaBase64: String? = null
    var advertisingId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retrieve the auth token from SharedPreferences
        val sharedPreferences = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // Read once here; the token is passed to every getState and updateErrorMessage call below.
        authToken = sharedPreferences?.getString("xcc-auth", "")

        // Retrieve advertising ID from SharedPreferences
        val advertisingIdSharedPreferences =
            activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        advertisingId =
            advertisingIdSharedPreferences?.getString("google_advertising_id", "")

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_digi_locker, container, false)
        _binding = DigiLockerBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view is not held; cancelPolling then stops a queued runnable
        // from issuing another getState request after the view is gone.
        _binding = null

        // Dismiss the progress dialog if it's still showing
        val progressDialog =
            parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
        progressDialog?.dismiss()

        cancelPolling()

    }


    override fun onResume() {
        super.onResume()
        // Undoes the disable applied on ApiDefaults, so the button is usable again whenever the
        // screen resumes.
        binding.button.isEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        (activity as? LoanStepsActivity)?.updateProgressBars(2)
        (activity as? LoanStepsActivity)
            ?.setStatusMessage(resources.getString(R.string.aadhaar_verify))

        (activity as? LoanStepsActivity)?.setBackButtonVisible("", false)


        // Retrieve the data passed via arguments
        arguments?.let {
            // Only a non-null argument overwrites the field, so a missing key keeps any earlier
            // value.
            val captchaBase64 = it.getString("captcha_base64")

            captchaBase64?.let { base64String ->
                try {
                    this.captchaBase64 = base64String
                } catch (e: Exception) {
                }
            }
        }

        binding.button.setOnClickListener(ClickHandler(4, this))

        // Each LiveData gets its own StateResultHandler index; observing with viewLifecycleOwner
        // detaches the observers with the view, matching the binding's lifetime.
        viewModel.initiateAadhaarResponse.observe(
            viewLifecycleOwner,
            StateResultHandler(0, this)::invoke
        )

        viewModel.getStateResponse.observe(
            viewLifecycleOwner,
            StateResultHandler(2, this)::invoke
        )

        viewModel.updateErrorMessageResponse.observe(
            viewLifecycleOwner,
            StateResultHandler(1, this)::invoke
        )

        viewModel.updateRefreshCaptchaResponse.observe(
            viewLifecycleOwner,
            StateResultHandler(3, this)::invoke
        )


    }

    /**
     * Disables the button on ApiDefaults and re-enables it on success or error; any other
     * ApiResult subtype is ignored.
     */
    fun handleState(result: ApiResult) {
        when (result) {
            is ApiDefaults -> {
                binding.button.isEnabled = false
            }

            is SuccessResult -> {
                binding.button.isEnabled = true

                val response = result.data

                // The unchecked cast requires any SuccessResult reaching here to carry a
                // CustomerStateResponse; any other payload throws ClassCastException.
                val userState = (response as CustomerStateResponse).response?.data?.state
                // A missing module name matches neither OKYC branch below.
                val moduleName = response.response?.data?.module?.name ?: ""
                val atrWorkflowModuleStatus = response.response?.data?.atrWorkflowModuleStatus

                // Only ALLOWED runs the state machine; ATTR_SERVER_INTERRUPTED leaves for the
                // technical-issue screen, and any other status, null included, changes nothing
                // beyond the button.
                if (atrWorkflowModuleStatus == "ALLOWED") {
                    when (userState) {
                        "TERMINATED" -> {
                            cancelPolling()

                            // Dismiss the progress dialog if it's still showing
                            val progressDialog =
                                parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            progressDialog?.dismiss()

                            startActivity(Intent(requireActivity(), ActivityLoanRejection::class.java))
                            // Finishing the host activity keeps Back from returning to the loan
                            // steps after rejection.
                            requireActivity().finish()
                        }

                        "WAITING_FOR_INPUT" -> {

                            // Dismiss the progress dialog if it's still showing
                            val progressDialog =
                                parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            progressDialog?.dismiss()
                            cancelPolling()


                            // Example: WAITING_FOR_INPUT with module authenticate-okyc opens
                            // AadhaarOtpFragment; with init-okyc the host shows step 2 with the
                            // returned captcha image, which may be null.
                            if (moduleName == "authenticate-okyc") {
                                navigateToNextStep()
                            } else if (moduleName == "init-okyc") {
                                val captcha = response.response?.data?.module?.data?.captcha?.image

                                // The captcha step's screen shows the image and reports one that
                                // cannot be decoded.
                                (activity as? LoanStepsActivity)?.showFragment(2, captcha, "init-okyc")
                            }

                        }

                        "PROCESSING" -> {
                            // Trace: the first PROCESSING sets isPolling and posts the runnable;
                            // when it runs, it clears the flag and calls getState, and the next
                            // PROCESSING reply queues exactly one more. With no delay on the post,
                            // the poll rate is set only by response round trips.
                            if (!isPolling) {
                                isPolling = true
                                pollRunnable = Runnable {
                                    isPolling = false
                                    viewModel.getState(authToken)
                                }
                                handler.post(pollRunnable!!)

                            }
                        }

                        "WAITING_FOR_ERROR_RECOVERY" -> {
                            cancelPolling()

                            // Dismiss the progress dialog if it's still showing
                            val progressDialog =
                                parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            progressDialog?.dismiss()

                            val errorMessage = response.response?.data?.module?.error?.message
                            // With a null message the state passes silently: polling has already
                            // stopped and no dialog is shown.
                            if (errorMessage != null) {
                                val activity = requireActivity()
                                val messageTitle = resources.getString(R.string.verification_error_title)
                                // Retry asks the server to clear the error for the current module,
                                // and does nothing if no token was stored.
                                val onRetryClick: () -> Unit = {
                                    authToken?.let { authToken ->
                                        viewModel.updateErrorMessage(authToken, moduleName)
                                    }
                                }

                                // Show the retry dialog with the server's error message
                                val dialog = AttemptsDialog()
                                val bundle = Bundle()
                                // The attempt counters are fixed values, not tracked across
                                // retries.
                                bundle.putInt("attemptsLeft", 4)
                                bundle.putString("message", errorMessage)
                                bundle.putString("messageTitle", messageTitle)
                                bundle.putInt("currentAttempt", 1)
                                dialog.arguments = bundle
                                dialog.onRetryClick = onRetryClick
                                // This dialog goes on the activity's fragment manager, while the
                                // progress dialog is looked up in parentFragmentManager, so the
                                // two are handled separately.
                                dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                            }
                        }

                        else -> {}
                    }
                } else if (atrWorkflowModuleStatus == "ATTR_SERVER_INTERRUPTED") {
                    val intent = Intent(requireContext(), ActivityTechnicalIssue::class.java)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }

            else -> if (result is ErrorResult) {
                binding.button.isEnabled = true

                // Dismiss the progress dialog if it's still showing
                val progressDialog =
                    parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                progressDialog?.dismiss()

                // The server's responseMessage is shown when present, otherwise a fixed fallback
                // text.
                val errorMessage =
                    result.responseMessage
                        ?: "Unknown Error"

                MessageSnackbar.make(binding.root, errorMessage).show()
            }
        }
    }

    fun navigateToNextStep() {
        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(R.id.container, AadhaarOtpFragment())
        // Added to the back stack so Back from the OTP screen returns here.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun cancelPolling() {
        // Removes only a runnable that is still queued; a getState request already sent still
        // delivers its result, and a PROCESSING reply then restarts polling because the flag is
        // reset.
        pollRunnable?.let { handler.removeCallbacks(it) }
        isPolling = false
    }

}
