/*
 * Takes the four-digit code for the number passed in the "mobile_number" extra, submits it, and
 * then follows the customer's loan workflow by asking OTPViewModel for the customer state.
 * handleStateResponse reads the workflow status, state and module name from each reply. It then
 * polls again, opens the screen for that step (usually finishing this one), or shows an error or
 * closing dialog. The poll is held in handler, pollRunnable and pollScheduled, and cancelPolling
 * and onDestroy clear it. The resend countdown is restarted on creation, on resend and on a
 * successful OTP reply, each time replacing the earlier timer.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.widget.Toast
import androidx.activity.viewModels
import app.state.SavedBankAccounts
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.viewmodel.OTPViewModel
import com.google.gson.Gson
import databindings.ActivityOtpBinding
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import app.support.InputFieldWatcher
import dialogs.LoadingDialog
import app.kyc.ObserverAdapter
import app.ui.callbacks.OtpClickListener
import app.ui.callbacks.OtpResponseHandler
import com.belvalix.models.MobileNumberRequest
import messages.MessageSnackbar
import app.timers.ResendCountdownTimer

class OTPActivity : Hilt_OTPActivity() {

    lateinit var binding: ActivityOtpBinding
    private var countDownTimer: CountDownTimer? = null
    /**
     * Compared with the joined length of the four fields; a shorter entry never reaches the
     * server.
     */
    val otpLength = 4
    val viewModel: OTPViewModel by viewModels()
    var mobileNumber: String? = null
    lateinit var loadingDialog: LoadingDialog
    /**
     * Created with no looper argument, so it posts to the looper of the thread constructing the
     * activity, the main thread, and polls run on the UI thread.
     */
    private val handler = Handler()
    private var pollRunnable: Runnable? = null
    /**
     * True while one poll is posted and not yet run; the posted runnable clears it after calling
     * getStates.
     */
    private var pollScheduled = false
    private var enteredOtp: String? = null
    var advertisingId: String? = null
    /** The token the sign-in reply carried, used for the state requests that follow. */
    var pendingStep: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The advertising id comes from this private preferences file rather than from Play
        // services, so no blocking lookup runs here; a missing key yields the given default.
        advertisingId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("google_advertising_id", "")
        loadingDialog = LoadingDialog(this)
        mobileNumber = intent.getStringExtra("mobile_number")
        // Shows the number with the same "+91" code that the resend request uses.
        binding.tvEditNumber.text = "Enter the 4-digit code we sent to\n+91 $mobileNumber"
        val otpFields = arrayOf(binding.etOtp1, binding.etOtp2, binding.etOtp3, binding.etOtp4)
        for (index in otpFields.indices) {
            otpFields[index].addTextChangedListener(InputFieldWatcher(index, 2, otpFields, this))
        }
        viewModel.updateErrorMessageResponse.observe(this) { handleUpdateErrorMessageResponse(it) }
        viewModel.updateCustomerWorkFlowResponse.observe(this) { handleCustomerWorkFlowResponse(it) }
        viewModel.getStateResponse.observe(this) { handleStateResponse(it) }

        // Disables resend from the start; startResendTimer only ever disables the button, never
        // re-enables it.
        startResendTimer()
        binding.tvResendCode.setOnClickListener { onClickResend() }
        binding.tvContinue.setOnClickListener { onClickContinue() }
        viewModel.otpResponse.observe(this, ObserverAdapter(24, OtpResponseHandler(this, 0)))
        viewModel.resendOtpResponse.observe(this, ObserverAdapter(24, OtpResponseHandler(this, 1)))
        binding.toolbar.setOnClickListener{ onClickBackOTP() }
    }

    private fun onClickBackOTP(){
        this.onBackPressed()
    }

    private fun handleUpdateErrorMessageResponse(response: Any?) {
    }

    private fun handleCustomerWorkFlowResponse(response: Any?) {
    }

    private fun handleStateResponse(response: Any?) {
        // ApiDefaults marks a request in flight: the loader shows and Continue stays locked until
        // a later branch releases it.
        when (response) {
            is ApiDefaults -> {
                loadingDialog.showLoading()
                binding.tvContinue.setEnabled(false)
            }
            is SuccessResult -> {
                // Any pending poll is removed and the flag reset first, so after every reply at
                // most one poll can be pending.
                cancelPolling()
                val customerResponse = response.data as CustomerStateResponse
                val atrStatus = customerResponse.response?.data?.atrWorkflowModuleStatus
                // A missing module name becomes "Unknown", which no step below matches, so
                // WAITING_FOR_INPUT with no module ends in the unhandled-step toast; a null
                // atrStatus falls to the final else and only unlocks Continue.
                val currentStep = customerResponse.response?.data?.module?.name ?: "Unknown"

                when (atrStatus) {
                    "ALLOWED" -> {
                        when (customerResponse.response?.data?.state) {
                            "PROCESSING" -> {
                                // Example: a PROCESSING reply posts getStates for 5000 ms later;
                                // if that reply is again PROCESSING the cycle repeats, giving one
                                // state request every five seconds until another state arrives,
                                // and the loader is not hidden in this branch.
                                if (!pollScheduled) {
                                    pollRunnable = Runnable {
                                        getStates()
                                        pollScheduled = false }
                                    handler.postDelayed(pollRunnable!!, 5000)
                                    pollScheduled = true
                                }
                            }
                            "WAITING_FOR_INPUT" -> {
                                loadingDialog.hideLoading()
                                cancelPolling()
                                when (currentStep) {
                                    "personal-details" -> openLoanSteps("personal-details", null)
                                    "authenticate-okyc" -> openLoanSteps("authenticate-okyc", null)
                                    "init-okyc" -> {
                                        // Only init-okyc forwards a captcha image;
                                        // personal-details and authenticate-okyc open the steps
                                        // screen with no data extra.
                                        val captchaImage = customerResponse.response?.data?.module?.data?.captcha?.image
                                        openLoanSteps("init-okyc", captchaImage)
                                    }
                                    "aadhaar-details-display", "confirm-pan", "loan-offer-display", "documents-upload" -> {
                                        // The module's data object is serialised to a JSON string,
                                        // which Gson writes as "null" when the object is missing.
                                        val dataJson = Gson().toJson(customerResponse.response?.data?.module?.data)
                                        val intent = when (currentStep) {
                                            "loan-offer-display" -> Intent(this, ActivityLoanSelecter::class.java)
                                            "documents-upload" -> Intent(this, LoanAggrementActivity::class.java)
                                            else -> null
                                        }
                                        // putExtra returns the same Intent, so loan-offer-display
                                        // and documents-upload start their own screen and finish,
                                        // while aadhaar-details-display and confirm-pan, whose
                                        // intent is null, fall through the elvis to the steps
                                        // screen with the JSON.
                                        intent?.putExtra("data", dataJson) ?.let {
                                            startActivity(it)
                                            finish() }
                                            ?: openLoanSteps(currentStep, dataJson)
                                    }
                                    "selfie", "digilocker-redirect", "fetch-pan" -> {
                                        val module = customerResponse.response?.data?.module
                                        // fetch-pan always sends the literal "invalid" as its
                                        // data; a null url or photo means openLoanSteps adds no
                                        // data extra.
                                        val dataValue = when (currentStep) {
                                            "digilocker-redirect" -> module?.data?.redirectUrl
                                            "selfie" -> module?.data?.photo
                                            "fetch-pan" -> "invalid"
                                            else -> null
                                        }
                                        openLoanSteps(currentStep, dataValue)
                                    }
                                    "external-bre0" -> {
                                        startActivity(Intent(this, PermissionActivity::class.java))
                                        finish()
                                    }
                                    "external-fund-transfer" -> {
                                        startActivity(Intent(this, ActivityFinalDisbursal::class.java).apply {
                                            putExtra("loan_status", "process")
                                        })
                                        finish()
                                    }
                                    "capture-bank-details" -> {
                                        val bankList = customerResponse.response?.data?.module?.data?.bankAccounts
                                        // Example: an empty or missing account list opens the
                                        // manual entry screen, while a non-empty list is stored in
                                        // SavedBankAccounts.accounts before ActivityBankList
                                        // opens; this screen closes either way.
                                        if (bankList.isNullOrEmpty()) {
                                            startActivity(Intent(this, ActivityBankAccountDetails::class.java))
                                        } else {
                                            SavedBankAccounts.accounts = bankList
                                            startActivity(Intent(this, ActivityBankList::class.java))
                                        }
                                        finish()
                                    }
                                    "create-customer" -> {
                                        startActivity(Intent(this, ActivityWelcome::class.java))
                                        finish()
                                    }
                                    else -> {
                                        // An unmatched step leaves this screen open; Continue is
                                        // not re-enabled here.
                                        Toast.makeText(this, "Unhandled Step: $currentStep", Toast.LENGTH_SHORT ).show()
                                    }
                                }
                            }
                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                cancelPolling()
                                loadingDialog.hideLoading()
                                // When the module carries no error message, no dialog appears and
                                // Continue stays as it was, with only the loader hidden.
                                customerResponse.response?.data?.module?.error?.message?.let { message ->
                                    val messageTitle = getResources().getString(R.string.error_occured)
                                    val listener = errorRetryAction(currentStep)
                                    // The dialog receives four attempts left and attempt one; its
                                    // retry action is errorRetryAction built for the current step.
                                    showAttemptDialog(
                                        4,
                                        1,
                                        message,
                                        messageTitle,
                                        listener,
                                        "OtpErrorDialog"
                                    )
                                }
                            }
                            "TERMINATED" -> {
                                loadingDialog.hideLoading()
                                cancelPolling()
                                // In this state the module name is matched against loan statuses
                                // rather than step names; any other name opens the rejection
                                // screen.
                                when (currentStep) {
                                    "ACTIVE" -> {
                                        startActivity(Intent(this, ActivityRepayment::class.java))
                                        finish()
                                    }
                                    "CLOSED" -> {
                                        val message = getResources().getString(R.string.close_loan_rejection_text)
                                        val messageTitle = getResources().getString(R.string.close_loan_rejection_title_text)
                                        val listener: () -> Unit = { onClickProceed() }
                                        // CLOSED keeps this screen open under the dialog; only its
                                        // button, through onClickProceed, moves on to the
                                        // rejection screen.
                                        showSuccessDialog(4, 1, message, messageTitle, listener)
                                    }
                                    "MARKED_FOR_CLOSURE" -> {
                                        startActivity(Intent(this, ActivityMarkForClosure::class.java))
                                        finish()
                                    }
                                    else -> {
                                        startActivity(Intent(this, ActivityLoanRejection::class.java))
                                        finish()
                                    }
                                }
                            }
                            else -> {
                                loadingDialog.hideLoading()
                                binding.tvContinue.setEnabled(true)
                            }
                        }
                    }
                    "ATTR_SERVER_INTERRUPTED" -> {
                        loadingDialog.hideLoading()
                        // Unlike the other exits this does not finish, so backing out of the
                        // technical-issue screen returns here.
                        startActivity(Intent(this, ActivityTechnicalIssue::class.java))
                    }
                    else -> {
                        loadingDialog.hideLoading()
                        binding.tvContinue.setEnabled(true)
                    }
                }
            }
            is ErrorResult -> {
                // No new poll is scheduled here, so a failure during PROCESSING polling stops the
                // cycle and Continue becomes usable again.
                binding.tvContinue.setEnabled(true)
                loadingDialog.hideLoading()
            }
        }
    }

    private fun openLoanSteps(redirection: String?, data: String?) {
        // The data extra is added only when non-null, so the steps screen sees it absent rather
        // than null.
        Intent(this, LoanStepsActivity::class.java).apply {
            putExtra("redirection", redirection)
            if (data != null) putExtra("data", data)
        }.apply { startActivity(this) }
        finish()
    }

    private fun getStates() {
        // Reads pendingStep at the moment the poll fires, so a change to it between polls is used
        // by the next request.
        viewModel.getState(pendingStep)
    }

    fun showMessage(message: String) {
        MessageSnackbar.make(binding.root, message).show()
    }

    fun startResendTimer() {
        binding.tvResendCode.setEnabled(false)
        // Cancelling first means repeated calls never leave two countdowns running on the resend
        // button.
        countDownTimer?.cancel()
        countDownTimer = ResendCountdownTimer(this, 3).start()
    }

    private fun cancelPolling() {
        // Only pending posts of the runnable are removed; one already running is unaffected and
        // resets the flag itself.
        pollRunnable?.let { handler.removeCallbacks(it) }
        pollScheduled = false
    }

    private fun onClickContinue() {
        val requestForm = listOf(binding.etOtp1, binding.etOtp2, binding.etOtp3, binding.etOtp4)
            .joinToString("") { it.text.toString() }
        enteredOtp = requestForm
        if (requestForm.length == otpLength) {
            // The code goes to the server with the device details.
            OtpClickListener(this, 1).onClick(binding.tvContinue)
        } else {
            showMessage(getString(R.string.error_invalid_otp))
        }
    }

    private fun onClickResend() {
        MobileNumberRequest(mobileNumber, "+91").apply {
            // The timer restarts as soon as the request is sent, without waiting for the reply.
            viewModel.resendOTP(this)
            startResendTimer()
        }
    }

    private fun onOtpResponse(response: Any?) {
        when (response) {
            is ApiDefaults -> {
                loadingDialog.showLoading()
                binding.tvContinue.setEnabled(false)
            }
            is SuccessResult -> {
                // A success restarts the countdown and resubmits by running onClickContinue again,
                // which rereads the four fields and checks their length.
                startResendTimer()
                onClickContinue()
            }
            is ErrorResult -> {
                loadingDialog.hideLoading()
                binding.tvContinue.setEnabled(true)
                showMessage(response.responseMessage)
            }
        }
    }

    private fun onClickProceed() {
        startActivity(Intent(this, ActivityLoanRejection::class.java))
        finish()
    }

    private fun errorRetryAction(errorKey: String): () -> Unit {
        // The returned lambda captures errorKey, the step name in force when the dialog opened,
        // and runs only when the dialog's retry action fires; it then sends the user to the help
        // centre and closes this screen.
        return {
            // The step name is reported as the module's error.
            viewModel.updateErrorMessage(pendingStep, errorKey)
            startActivity(Intent(this@OTPActivity, ActivityHelpCenter::class.java))
            finish()
        }
    }

    private fun showAttemptDialog( attempts: Int,
                                   currentAttempt: Int,
                                   message: String,
                                   messageTitle: String,
                                   listener: () -> Unit,
                                   tag: String) {
        val dialog = AttemptsDialog()
        // The dialog is given its texts and attempt counts under these argument keys.
        dialog.arguments = Bundle().apply {
            putInt("attemptsLeft", attempts)
            putString("message", message)
            putString("messageTitle", messageTitle)
            putInt("currentAttempt", currentAttempt)
        }
        dialog.onRetryClick = listener
        dialog.show(supportFragmentManager, tag)
    }

    private fun showSuccessDialog( attempts: Int,
                                   currentAttempt: Int,
                                   message: String,
                                   messageTitle: String,
                                   listener: () -> Unit) {
        val dialog = OtpSuccessDialog()
        dialog.arguments = Bundle().apply {
            putInt("attemptsLeft", attempts)
            putString("message", message)
            putString("messageTitle", messageTitle)
            putInt("currentAttempt", currentAttempt)
        }
        dialog.onRetryClick = listener
        dialog.show(supportFragmentManager, "OtpSuccessDialog")
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.hideLoading()
        countDownTimer?.cancel()
        // Clears every pending post on the handler, including a scheduled poll, so getStates
        // cannot run after destruction.
        handler.removeCallbacksAndMessages(null)
        pollRunnable = null
    }

    companion object {
        /** Routes a customer-state reply as the screen's own state observer does. */
        fun handleState(activity: OTPActivity, result: ApiResult) = activity.handleStateResponse(result)
    }
}
