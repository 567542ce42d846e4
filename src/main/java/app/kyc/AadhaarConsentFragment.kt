/*
 * Shows a customer's Aadhaar details (name, masked number, address, photo), parsed from a JSON
 * fragment argument, and sends the customer on according to the workflow state the server reports.
 * Observers on the view model's LiveData pass state replies to handleStateResult. That method
 * either keeps polling through fetchCustomerState, opens the next step in the host
 * LoanStepsActivity, shows an error dialog whose confirm restarts polling, or leaves for a
 * rejection or technical-issue screen. The fetchJob field is the shared polling state: a new poll
 * starts only when no job is active, and it is cancelled when input or recovery is needed, when an
 * error-message update fails, and when the view is destroyed.
 */
package app.kyc

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.core.AttemptsDialog
import app.core.BusinessException
import app.core.ErrorReporter
import app.core.ProgressDialogFragment
import databinding.FragmentAadhaarConsentBinding
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.KYCData
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.ConfirmAadharViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.Sentry
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AadhaarConsentFragment : Hilt_AadhaarConsentFragment() {

    /**
     * Scoped to this fragment through viewModels(); the observers registered in observeViewModel
     * read its LiveData results.
     */
    val viewModel: ConfirmAadharViewModel by viewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView; the `!!` uses in onViewCreated depend on
     * running between those two calls.
     */
    var binding: FragmentAadhaarConsentBinding? = null
    /**
     * Stays null when the "kyc_data" argument is absent, and then none of the detail views are
     * filled.
     */
    private var kycData: KYCData? = null
    /**
     * Read in onCreate: "" when the preference key is missing, null when the fragment has no
     * activity yet.
     */
    var authToken: String? = null
    var aadhaarNumber: String? = null
    /**
     * Handle of the running poll; null or inactive means fetchCustomerState may launch a new one.
     */
    private var fetchJob: Job? = null
    var advertisingId: String ?= null

    // Helper to show toast
    fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    // --- API Logic for Polling ---
    fun fetchCustomerState() {
        // A call made while a poll is still active is ignored, so repeated PROCESSING replies
        // never stack coroutines.
        if (this.fetchJob?.isActive == true) return

        // lifecycleScope follows the fragment, not its view, so onDestroyView cancels this job
        // explicitly.
        this.fetchJob = lifecycleScope.launch {
            pollCustomerState(this@AadhaarConsentFragment)
        }
    }

    // --- Explicit Observers Logic ---
    private fun observeViewModel() {

        viewModel.initiateAadhaarViewResponse.observe(viewLifecycleOwner, ObserverAdapter(0, LoanStateObserver(this, 0)))

        // Success goes to handleStateResult; an error dismisses the progress dialog and shows the
        // message; ApiDefaults is ignored.
        viewModel.getStateResponse.observe(viewLifecycleOwner, Observer {
            when (it) {
                is ApiDefaults -> {
                }

                is SuccessResult -> {
                    handleStateResult(it)
                }

                is ErrorResult -> {
                    (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                    showToast(it.responseMessage ?: "Unknown error")
                }
            }
        })


        // A failed error-message update stops the polling that the dialog's onConfirm restarted.
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner, Observer {
            when (it) {
                is ApiDefaults -> {
                }

                is SuccessResult -> {
                }

                is ErrorResult -> {
                    this.cancelFetch()
                    showToast(it.responseMessage ?: "Unknown error")
                }
            }
        })
    }

    /**
     * Nothing happens when atrStatus is neither "ALLOWED" nor "ATTR_SERVER_INTERRUPTED", or when
     * the state is none of the four listed. Example: state "PROCESSING" calls fetchCustomerState,
     * which returns at once if a poll is already running.
     */
    fun handleStateResult(it: ApiResult) {
        // The confirm reply and the polled state both come here; only a success carries a state.
        if (it is ErrorResult) {
            (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
            showToast(it.responseMessage)
            return
        }
        if (it !is SuccessResult) return
        // Success data must be a CustomerStateResponse; any other type makes this cast throw.
        val response = it.data as CustomerStateResponse
        val state = response.response?.data?.state
        // A missing module gives "", which in WAITING_FOR_INPUT falls through to unhandledStep.
        val step = response.response?.data?.module?.name ?: ""
        val atrStatus = response.response?.data?.atrWorkflowModuleStatus

        if (atrStatus == "ALLOWED") {
            // Navigate to next step
            when (state) {
                "PROCESSING" -> {
                    // Handle processing
                    fetchCustomerState()
                }

                "WAITING_FOR_INPUT" -> {
                    (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                    // Polling stops here because the next move needs the customer's input.
                    this.cancelFetch()
                    when (step) {
                        "init-okyc" -> {
                            // Captcha and DigiLocker both open index 2, with the image or redirect
                            // URL plus the step name; the selfie step passes only the photo to
                            // index 3.
                            val captcha = response.response?.data?.module?.data?.captcha?.image
                            (activity as? LoanStepsActivity)?.showFragment(2, captcha, step)
                        }

                        "digilocker-redirect" -> {
                            val link = response.response?.data?.module?.data?.redirectUrl
                            (activity as? LoanStepsActivity)?.showFragment(2, link, step)
                        }

                        "selfie" -> {
                            (activity as? LoanStepsActivity)?.showFragment(
                                3,
                                response.response?.data?.module?.data?.photo
                            )
                        }
                        else -> unhandledStep(step)
                    }
                }
                "TERMINATED" -> {
                    (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                    this.cancelFetch()
                    // Finishing the host activity removes the loan steps from the back stack once
                    // the rejection screen opens.
                    val intent = Intent(requireActivity(), ActivityLoanRejection::class.java)
                    startActivity(intent)
                    requireActivity().finish()
                }

                "WAITING_FOR_ERROR_RECOVERY" -> {
                    (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                    this.cancelFetch()
                    // Without a server message, the spinner is dismissed and polling stops, but no
                    // dialog appears.
                    val message = response.response?.data?.module?.error?.message
                    if (message != null) {
                        val hostActivity = requireActivity()
                        val messageTitle = resources.getString(R.string.server_error_header)
                        AttemptsDialog().apply {
                            arguments = Bundle().apply {
                                // Every dialog opened here gets the same fixed attempt numbers;
                                // only the message and title change.
                                putInt("attemptsLeft", 4)
                                putString("message", message)
                                putString("messageTitle", messageTitle)
                                putInt("currentAttempt", 1)
                            }
                            // Only the four listed steps resume; for any other step the callback
                            // does nothing.
                            onConfirm = {
                                when (step) {
                                    "captcha-code",
                                    "otp-callback",
                                    "account-info",
                                    "karza-api-callback" -> {
                                        // cancelFetch has already nulled fetchJob, so this
                                        // fetchCustomerState call launches a fresh poll.
                                        viewModel.updateErrorMessage(authToken, step)
                                        fetchCustomerState()
                                    }
                                }
                            }
                        }.show(hostActivity.supportFragmentManager, "OtpErrorDialog")
                    }
                }
            }
        } else if (atrStatus == "ATTR_SERVER_INTERRUPTED") {
            // Leaves for the technical-issue screen and finishes the host activity.
            val intent = Intent(requireContext(), ActivityTechnicalIssue::class.java)
            startActivity(intent)
            requireActivity().finish()
        }
    }

    private fun unhandledStep(step: String) {
        showToast("Unhandled Step: $step")
    }

    // --- Standard Config (Pref, Binding, Lifecycle) ---
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both reads use the same "AppPrefs" file; a missing key yields "".
        val sharedPref = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        authToken = sharedPref?.getString("xcc-auth", "")

        val advertisingPref = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        advertisingId = advertisingPref?.getString("google_advertising_id", "")

        // Gson throws on a malformed string, and here that failure happens during onCreate.
        arguments?.getString("kyc_data")?.let { serializedData ->
            kycData = Gson().fromJson(serializedData, KYCData::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_aadhaar_consent, container, false)
        // Binds the inflated view so the binding and the returned view are the same hierarchy.
        binding = FragmentAadhaarConsentBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Polling is cancelled before the binding is cleared, so the poll ends together with the
        // view.
        cancelFetch()
        (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? LoanStepsActivity)?.let {
            it.updateProgressBars(2)
            it.setStatusMessage(it.resources.getString(R.string.aadhar_consent_message))
            it.setBackButtonVisible("", false)
        }

        kycData?.let { data ->
            binding!!.tvName.text = data.name ?: "N/A"
            // Only the display is masked; the aadhaarNumber field keeps the raw value, or "N/A".
            binding!!.tvAadhaarNumber.text =  ErrorReporter.maskAccount(data.aadhaarNumber ?: "N/A")
            binding!!.tvAddress.text = data.address?.completeAddress ?: "N/A"
            aadhaarNumber = data.aadhaarNumber ?: "N/A"
            data.photo?.takeIf { it.isNotBlank() }?.let { base64 ->
                try {
                    // Bad Base64 throws and is reported. Bytes that decode but are not an image
                    // make decodeByteArray return null, which leaves the ImageView empty without
                    // throwing.
                    val decoded = Base64.decode(base64, Base64.DEFAULT)
                    binding!!.ivAadhaarPhoto.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.size))
                } catch (e: Exception) {
                    val exception = BusinessException(
                        getString(R.string.error_base64, "AadharDetails", e.message),
                        getString(R.string.generic_error_title),
                        e)
                    // Reporting must never break the screen, so its own failures are ignored
                    try {
                        // userId defaults to "" both here and in the tag, so the report never
                        // carries a null.
                        val userId  = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("userId","")
                        Sentry.captureException(exception) { scope ->
                            scope.setTag("userId", userId ?: "")
                            scope.setExtra("message", exception.message ?: "")
                        }
                    } catch (reportError: Exception) {
                    }
                }
            }
        }

        // Observers are bound to viewLifecycleOwner, so they are registered once for each view.
        observeViewModel()

        // Both clicks go through ConsentClickListener; the integer argument tells confirm (0) from
        // change (1).
        binding!!.btnConfirm.setOnClickListener(ConsentClickListener(this, 0))

        binding!!.tvChange.setOnClickListener(ConsentClickListener(this, 1))
    }

    /**
     * Safe to call repeatedly; nulling the job lets the next fetchCustomerState start at once.
     */
    fun cancelFetch() {
        this.fetchJob?.cancel()
        this.fetchJob = null
    }
}
