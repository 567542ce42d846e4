/*
 * Runs the Aadhaar number and captcha step of the KYC loan flow and sends the customer on
 * according to the workflow state the server reports. onCreate reads the auth token and
 * advertising id from the "AppPrefs" preferences. onViewCreated draws the captcha passed in the
 * arguments, wires the text watchers and click listeners, and observes four view model streams
 * through ObserverAdapter and WorkflowStateHandler, each with its own code. handleResult turns a
 * state reply into one of these: go to rejection, keep polling, open the OTP step, redraw the
 * captcha, or show a retry dialog. isPolling, pollRunnable and handler are shared polling state,
 * and stopPolling must run whenever the flow leaves polling or the view is torn down.
 */
package app.kyc

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import app.core.BusinessException
import app.core.ErrorReporter
import app.core.ProgressDialogFragment
import app.core.AttemptsDialog
import app.support.PollRunnable
import databinding.FragmentAadharInitiateBinding
import messages.MessageSnackbar

import api.ApiResult
import api.ErrorResult

import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import api.SuccessResult
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.viewmodel.AadharInitiateViewModel

import dagger.hilt.android.AndroidEntryPoint

/**
 * Fragment for Aadhaar verification step in KYC process.
 * Collects Aadhaar number and captcha input, initiates Aadhaar verification flow.
 * Handles captcha refresh and state updates.
 */
@AndroidEntryPoint
class AadharInitiateFragment : Hilt_AadharInitiateFragment() {
    /**
     * Auth token from preferences, "" when the key is missing and null only when no activity was
     * attached in onCreate; with null, pollCustomerState sends no request.
     */
    var xccAuth: String? = null
    var advertisingId: String? = null

    /**
     * Scoped to this fragment by the viewModels delegate, so it outlives view recreation but not
     * the fragment.
     */
    val viewModel by viewModels<AadharInitiateViewModel>()

    private var _binding: FragmentAadharInitiateBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * and handleResult and showMessage both go through it.
     */
    val binding get() = _binding!!
    /**
     * Keeps the last posted poll so stopPolling can remove it from the handler queue.
     */
    var pollRunnable: Runnable? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     */
    val handler = Handler()
    /**
     * Guards against queuing a second poll. The PROCESSING branches here and in
     * WorkflowStateHandler check it before posting.
     */
    var isPolling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retrieve xcc-auth from SharedPreferences
        xccAuth = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            ?.getString("xcc-auth", "")
        // Same preferences file as the token, again with "" as the default.
        advertisingId = activity?.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            ?.getString("google_advertising_id", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentAadharInitiateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared first, and every later step in this method only touches the
        // fragment manager and handler.
        _binding = null
        // The progress dialog is looked up by tag; if none is showing, the safe cast gives null
        // and nothing is dismissed.
        val progressDialog =
            parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
        progressDialog?.dismiss()
        // Removes any queued poll so a reply cannot arrive for a view that no longer exists.
        stopPolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? LoanStepsActivity)?.updateProgressBars(2)
        (activity as? LoanStepsActivity)?.setStatusMessage(getString(R.string.infoAadhaarRequired))
        (activity as? LoanStepsActivity)?.setBackButtonVisible("", false)

        // If the argument is absent, nothing is drawn. BitmapFactory returns null for bytes it
        // cannot decode, which clears the image. Only a thrown error, such as malformed Base64,
        // reaches the catch.
        arguments?.getString("captcha_base64")?.let { base64 ->
            try {
                val decodedBytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                binding.captchaImage.setImageBitmap(bitmap)
            } catch (ex: Exception) {
                val methodName = "AadhaarOTPGeneration.captcha"
                val msg = getString(R.string.error_base64_decode, methodName, ex.message)

                val newEx = BusinessException(
                    message = msg,
                    cause = ex,
                    operation = getString(R.string.error_base64_decode_detail)
                )

                // Reporting sits in its own try so a failure in Sentry or preferences cannot abort
                // view setup.
                try {
                    // Get current userId
                    val ctx = ErrorReporter.appContext
                    val sp = ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    val userId = sp.getString("userId", "")

                    // Report to Sentry with the user id in scope
                    io.sentry.Sentry.captureException(newEx) { scope ->
                        scope.setContexts("Error Report", userId ?: "")
                    }
                } catch (reportEx: Exception) {
                    // Ignore failures while reporting
                }
            }
        }
        // Each field gets its own watcher instance, but both instances are handed the same pair of
        // fields.
        binding.editText1.addTextChangedListener(
            AadhaarTextWatcher(
                binding.editText1,
                binding.editText2
            )
        )
        binding.editText2.addTextChangedListener(
            AadhaarTextWatcher(
                binding.editText1,
                binding.editText2
            )
        )
        // Code 0 is used for the submit button and code 1 for the captcha refresh below.
        binding.button.setOnClickListener(AadhaarOtpClickListener(this, 0))

        // Observe Aadhaar OTP generation response
        viewModel.initiateAadhaarResponse.observe(viewLifecycleOwner, ObserverAdapter(0, WorkflowStateHandler(this, 0)))
        // Observe customer workflow state
        viewModel.getStateResponse.observe(viewLifecycleOwner, ObserverAdapter(0, WorkflowStateHandler(this, 2)))

        // Replies from the retry started in the attempts dialog arrive on this stream, with
        // handler code 1.
        viewModel.updateErrorMessageResponse.observe(
            viewLifecycleOwner,
            ObserverAdapter(0, WorkflowStateHandler(this, 1)))
        viewModel.updateRefreshCaptchaResponse.observe(
            viewLifecycleOwner,
            ObserverAdapter(0, WorkflowStateHandler(this, 3)))

        binding.refreshCaptchaImage.setOnClickListener(AadhaarOtpClickListener(this, 1))
    }

    /**
     * Only the most recent runnable can be removed. Clearing the flag lets the next PROCESSING
     * reply post a fresh poll.
     */
    fun stopPolling() {
        pollRunnable?.let { handler.removeCallbacks(it) }
        isPolling = false
    }

    /**
     * One request for the customer state. Clearing the flag first lets the next PROCESSING reply
     * post another poll.
     */
    fun pollCustomerState() {
        isPolling = false
        // With a null token no request goes out, so no reply comes back to continue the poll
        // cycle.
        xccAuth?.let { viewModel.getState(it) }
    }

    /**
     * Only SuccessResult and ErrorResult are acted on; every other result type is ignored.
     */
    fun handleResult(state: ApiResult) {

        when (state) {
            is SuccessResult -> {
                // Precondition: a success here must carry a CustomerStateResponse, or this cast
                // throws.
                val data = state.data as CustomerStateResponse
                val customerState = data.response?.data?.state
                val moduleName = data.response?.data?.module?.name ?: ""
                val status = data?.response?.data?.atrWorkflowModuleStatus

                // The state is inspected only when the module status is "ALLOWED". A state outside
                // the four handled ones does nothing, and any progress dialog stays up.
                if (status == "ALLOWED") {
                    when (customerState) {
                        "TERMINATED" -> {

                            stopPolling()
                            val progressDialog =
                                parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            progressDialog?.dismiss()
                            // The host activity is finished after the rejection screen opens, so
                            // Back cannot return to this step.
                            val intent = Intent(
                                requireActivity(),
                                ActivityLoanRejection::class.java
                            )
                            startActivity(intent)

                            requireActivity().finish()
                        }

                        "PROCESSING" -> {
                            // The flag stops repeated PROCESSING replies from stacking polls.
                            // Example: two PROCESSING replies before the poll runs post only one
                            // runnable.
                            if (!isPolling) {
                                isPolling = true
                                pollRunnable = PollRunnable(this)
                                handler.post(pollRunnable!!)
                            }

                        }

                        "WAITING_FOR_INPUT" -> {

                            val progressDialog =
                                parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            progressDialog?.dismiss()
                            stopPolling()
                            // "authenticate-okyc" moves to OTP entry and "init-okyc" redraws a new
                            // captcha. Any other module name only dismisses the dialog and stops
                            // polling.
                            if (moduleName == "authenticate-okyc") {
                                openOtpStep()
                            } else if (moduleName == "init-okyc") {

                                try {
                                    // A null image makes the Base64 decode throw, and that lands
                                    // in the catch below like bad data does.
                                    val base64String = data.response?.data?.module?.data?.captcha?.image
                                    val decodedBytes = android.util.Base64.decode(
                                        base64String,
                                        android.util.Base64.DEFAULT
                                    )
                                    val bitmap = BitmapFactory.decodeByteArray(
                                        decodedBytes,
                                        0,
                                        decodedBytes.size
                                    )
                                    binding.captchaImage.setImageBitmap(bitmap)
                                } catch (ex: Exception) {
                                    // Same reporting pattern as the argument captcha, but with the
                                    // message text for a captcha that arrived in a state reply.
                                    val errorMessage = getString(R.string.error_base64_decode_cache, ex.message)

                                    val newEx = BusinessException(
                                        message = errorMessage,
                                        cause = ex,
                                        operation = getString(R.string.error_base64_decode_detail)
                                    )

                                    try {
                                        // Get current userId
                                        val ctx = ErrorReporter.appContext
                                        val sp = ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                                        val userId = sp.getString("userId", "")

                                        // Report to Sentry with the user id in scope
                                        io.sentry.Sentry.captureException(newEx) { scope ->
                                            scope.setContexts("Error Report", userId ?: "")
                                        }
                                    } catch (reportEx: Exception) {
                                        // Ignore failures while reporting
                                    }

                                }
                            }

                        }

                        "WAITING_FOR_ERROR_RECOVERY" -> {
                            stopPolling()
                            val progressDialog =
                                parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                            progressDialog?.dismiss()
                            // With no error message from the module, polling stops and the dialog
                            // closes, but nothing is shown to the user.
                            val outErr = data?.response?.data?.module?.error?.message
                            val outErrmessage = outErr
                            if (outErrmessage != null) {
                                val activity = requireActivity()
                                val messageTitle = resources.getString(R.string.error_dialog_title)

                                // Create attempts dialog
                                val attemptsDialog = AttemptsDialog()
                                val args = Bundle()
                                // These are fixed values, so every dialog opens with attemptsLeft
                                // 4 and currentAttempt 1, whatever the earlier tries were.
                                args.putInt("attemptsLeft", 4)
                                args.putString("message", outErrmessage)
                                args.putString("messageTitle", messageTitle)
                                args.putInt("currentAttempt", 1)
                                attemptsDialog.arguments = args
                                // A retry goes through updateErrorMessage, and its reply comes
                                // back to handleResult.
                                attemptsDialog.onRetryClick = {
                                    viewModel.updateErrorMessage(
                                        xccAuth,
                                        moduleName
                                    )
                                }
                                // The dialog is shown on the activity's fragment manager, not this
                                // fragment's parent.
                                attemptsDialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                            }
                        }
                    }

                } else if (status == "ATTR_SERVER_INTERRUPTED") {
                    // An interrupted attribute server ends the flow on the technical issue screen,
                    // and the activity is finished.
                    val intent = Intent(
                        requireContext(),
                        ActivityTechnicalIssue::class.java
                    )
                    startActivity(intent)

                    requireActivity().finish()
                }
            }

            is ErrorResult -> {
                // A failed call closes the progress dialog and shows the server text, or "Unknown
                // Error" when none is given.
                val progressDialog =
                    parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment
                progressDialog?.dismiss()
                showMessage(state.responseMessage ?: "Unknown Error")
            }
            else -> {}
        }

    }

    fun openOtpStep() {
        val transaction = parentFragmentManager.beginTransaction()
        // The OTP fragment takes this one's place in R.id.container.
        transaction.replace(R.id.container, AadhaarOtpFragment())
        // It is added to the back stack so Back returns to the captcha step.
        transaction.addToBackStack(null)
        transaction.commit()

    }

    fun showMessage(message: String) {
        // The snackbar is anchored to the binding root, so this must only be called while the view
        // exists.
        MessageSnackbar.make(binding.root, message)
            .show()

    }


}
