/*
 * Shows the loan amounts and first repayment date from a JSON extra, then walks the borrower
 * through signing the agreement by OTP. Tapping the terms link fetches the agreement as a PDF. The
 * proceed button asks for an OTP once consent is ticked, and submitting the OTP starts repeated
 * state requests to the view model. Each state result either posts another request or ends the
 * flow by opening the next screen or a dialog. View-model LiveData results arrive in observers
 * registered in onCreate, and the handler, the polling flag and pollRunnable are the state those
 * observers share.
 */
package com.belvalix.ui

import data.Analytics
import android.annotation.SuppressLint
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import app.core.OtpSuccessDialog
import app.core.ResultEvent
import app.span.TermsSpan
import app.timers.ResendCountdownTimer
import bindings.LoanAggrementBinding
import com.belvalix.R
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.KYCData
import com.belvalix.models.LoanDocumentResponse
import com.belvalix.models.SubmitDocumentOTP
import com.belvalix.models.UserSigningDetails
import com.belvalix.utils.IpManager
import com.belvalix.viewmodel.LoanAggrementViewModel
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import messages.MessageSnackbar
import androidx.viewbinding.ViewBindings as ChildViewFinder
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Every network step goes through the view model. Each observer first reacts to ApiDefaults by
 * disabling the submit button, and then to SuccessResult or ErrorResult.
 */
@AndroidEntryPoint
class LoanAggrementActivity : Hilt_LoanAggrementActivity() {

    /**
     * Assigned once in onCreate before any listener or observer can touch it.
     */
    lateinit var binding: LoanAggrementBinding
    private val viewModel: LoanAggrementViewModel by viewModels()
    /**
     * Kept as raw JSON so that the retry dialogs can relaunch this screen with the same extra.
     */
    private var kycJson: String? = null
    /**
     * Read from preferences with an empty default, so it is normally non-null; it is the
     * identifier passed to every view-model call.
     */
    private var xClientIdAuth: String? = null
    /**
     * The last runnable posted to the handler; the terminal states remove it so that a pending
     * state request is dropped.
     */
    private var pollRunnable: Runnable? = null
    /**
     * Set when a PROCESSING result posts the state runnable. It is cleared when that runnable
     * runs and by TERMINATED, WAITING_FOR_INPUT and WAITING_FOR_ERROR_RECOVERY results.
     */
    private var polling = false
    /**
     * Created in onCreate; the network steps show it and their results or onDestroy dismiss it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Replaced on each successful OTP request and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Used only for the user-level analytics event when the loan is disbursed.
     */
    private var advertisingId: String? = null
    /**
     * A SupervisorJob keeps one failing child from cancelling the others; onDestroy cancels the
     * whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run there
     * too.
     */
    private val handler = android.os.Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the layout's views, failing on the first required one that is missing
        val view = layoutInflater.inflate(2131558522, null, false)
        // Holds the ID being checked at each step, so the exception below can name the first view
        // that was not found.
        var missingId = 2131361913
        // The block returns null at the first missing view. Some views are only checked for
        // presence and are not stored in the binding.
        binding = run inflate@{
            if (ChildViewFinder.findChildViewById(view, missingId) as ImageButton? == null) return@inflate null
            missingId = 2131361917
            val primaryButton = ChildViewFinder.findChildViewById(view, missingId) as Button? ?: return@inflate null
            missingId = 2131361921
            val submitButton = ChildViewFinder.findChildViewById(view, missingId) as Button? ?: return@inflate null
            missingId = 2131361987
            val consentCheckBox = ChildViewFinder.findChildViewById(view, missingId) as CheckBox? ?: return@inflate null
            missingId = 2131362101
            val otpInput = ChildViewFinder.findChildViewById(view, missingId) as EditText? ?: return@inflate null
            missingId = 2131362308
            if (ChildViewFinder.findChildViewById(view, missingId) as MaterialCardView? == null) return@inflate null
            missingId = 2131362733
            if (ChildViewFinder.findChildViewById<View>(view, missingId) == null) return@inflate null
            missingId = 2131362754
            if (ChildViewFinder.findChildViewById(view, missingId) as TextView? == null) return@inflate null
            missingId = 2131362755
            if (ChildViewFinder.findChildViewById(view, missingId) as TextView? == null) return@inflate null
            missingId = 2131362785
            val resendButton = ChildViewFinder.findChildViewById(view, missingId) as TextView? ?: return@inflate null
            missingId = 2131362790
            val labelText = ChildViewFinder.findChildViewById(view, missingId) as TextView? ?: return@inflate null
            missingId = 2131362806
            val disbursementAmountText = ChildViewFinder.findChildViewById(view, missingId) as TextView? ?: return@inflate null
            missingId = 2131362821
            val loanAmountText = ChildViewFinder.findChildViewById(view, missingId) as TextView? ?: return@inflate null
            missingId = 2131362831
            val repaymentAmountText = ChildViewFinder.findChildViewById(view, missingId) as TextView? ?: return@inflate null
            missingId = 2131362832
            val repaymentDateText = ChildViewFinder.findChildViewById(view, missingId) as TextView? ?: return@inflate null
            missingId = 2131362841
            val txtTnC = ChildViewFinder.findChildViewById(view, missingId) as TextView? ?: return@inflate null
            LoanAggrementBinding().apply {
                this.root = view as ConstraintLayout
                this.primaryButton = primaryButton
                this.submitButton = submitButton
                this.consentCheckBox = consentCheckBox
                this.otpInput = otpInput
                this.resendButton = resendButton
                this.labelText = labelText
                this.disbursementAmountText = disbursementAmountText
                this.loanAmountText = loanAmountText
                this.repaymentAmountText = repaymentAmountText
                this.repaymentDateText = repaymentDateText
                this.txtTnC = txtTnC
            }
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        // Both values default to an empty string when the key is absent.
        xClientIdAuth = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
        advertisingId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("google_advertising_id", "")
        setContentView(binding.root)
        loadingDialog = LoadingDialog(this@LoanAggrementActivity)
        scope.launch {
        }

        // With no "data" extra, the amount fields keep whatever the layout shows.
        kycJson = intent.getStringExtra("data")
        kycJson?.let {
            val data = Gson().fromJson(it, KYCData::class.java)
            binding.apply {
                // Each amount is the rupee sign followed by the value's toString, so 5000 shows as
                // "₹5000".
                loanAmountText.text = "₹" + data.loanAmount.toString()
                disbursementAmountText.text = "₹" + data.disbursementAmount.toString()
                repaymentAmountText.text = "₹" + data.repaymentAmount.toString()
                // Only the first schedule entry is shown, moved from year-month-day to
                // day-month-year order. An empty schedule or text that does not parse throws here.
                repaymentDateText.text = run {
                    val hPDData = data.repaymentSchedule[0].toString()
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val outputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    val date = inputFormat.parse(hPDData)
                    outputFormat.format(date!!)
                }
            }
        }

        val fullText: String = getString(R.string.disbursal_terms)
        val linkText = getString(R.string.disbursal_terms_clickable)

        // The agreement document comes back through initiateAggrementLetterResponse, whose
        // observer closes the loading dialog and opens the document.
        val onClick: () -> Unit = {
            loadingDialog.show()
            viewModel.initiateAggrementLetter(xClientIdAuth.orEmpty())
        }
        val spannable = SpannableString(fullText)
        // For example, if the link text starts at index 10 and has 5 characters, both spans cover
        // [10, 15). If the link text is not found, startIndex is -1 and setSpan throws.
        val startIndex = fullText.indexOf(linkText)
        val endIndex = startIndex + linkText.length
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the underlined, clickable
        // range.
        spannable.setSpan(UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(
            TermsSpan (onClick),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.txtTnC.text = spannable
        // Without a link movement method, spans in a TextView receive no taps.
        binding.txtTnC.movementMethod = LinkMovementMethod.getInstance()
        // Drives the flow after the OTP is submitted. Only the ALLOWED and ATTR_SERVER_INTERRUPTED
        // module statuses act; any other status just re-enables the submit button.
        viewModel.getStateResponse.observe(this, object : Observer<Any> {
            @SuppressLint("SetTextI18n", "StringFormatInvalid")
            override fun onChanged(result: Any) {
                when (result) {
                    is ApiDefaults -> {
                        binding.submitButton.isEnabled = false
                    }

                    is SuccessResult -> {
                        binding.submitButton.isEnabled = true
                        // Assumes the success payload is a CustomerStateResponse; anything else
                        // throws ClassCastException.
                        var xCStateResponse = result.data as CustomerStateResponse
                        var xState = xCStateResponse.response?.data?.state
                        // The module name chooses the branch below and falls back to "" when any
                        // part of the path is null.
                        var xStateInfo = xCStateResponse.response?.data?.module?.name ?: ""
                        var xAtrWorkflowModuleStatus =xCStateResponse.response?.data?.atrWorkflowModuleStatus
                        if (xAtrWorkflowModuleStatus == "ALLOWED") {
                            when (xState) {
                                "TERMINATED" -> {
                                    loadingDialog.dismiss()
                                    pollRunnable?.let { handler.removeCallbacks(it) }
                                    polling = false
                                    if (xStateInfo == "ACTIVE") {
                                        val intent = Intent(this@LoanAggrementActivity, ActivityFinalDisbursal::class.java)
                                        intent.putExtra("loan_status", "approved")
                                        startActivity(intent)
                                        finish()
                                    } else if (xStateInfo == "CLOSED") {
                                        // CLOSED is the only terminal case that keeps this screen
                                        // open; the dialog's retry does nothing.
                                        val xMultipleMsg = resources.getString(R.string.loan_disbursal_msg_one)
                                        val xMsgTitle = resources.getString(R.string.close)
                                        val dialog = OtpSuccessDialog()
                                        val arguments = Bundle()
                                        // Uses the same argument keys and fixed values as the
                                        // error dialogs below.
                                        arguments.putInt("attemptsLeft", 4)
                                        arguments.putString("message", xMultipleMsg)
                                        arguments.putString("messageTitle", xMsgTitle)
                                        arguments.putInt("currentAttempt", 1)
                                        dialog.arguments = arguments
                                        dialog.onRetryClick = {}
                                        dialog.show(supportFragmentManager, "OtpSuccessDialog")
                                    } else if (xStateInfo == "MARKED_FOR_CLOSURE") {
                                        val intent = Intent(this@LoanAggrementActivity, ActivityMarkForClosure::class.java)
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        val intent = Intent(this@LoanAggrementActivity, ActivityLoanRejection::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }
                                "PROCESSING" -> {
                                    if (!polling) {
                                        polling = true
                                        pollRunnable = object : Runnable {
                                            override fun run() {
                                                // Cleared before the request so that the next
                                                // PROCESSING result is allowed to post again.
                                                polling = false
                                                viewModel.getState(xClientIdAuth)
                                            }
                                        }
                                        handler.post(pollRunnable!!)
                                    }
                                }
                                "WAITING_FOR_INPUT" -> {
                                    loadingDialog.dismiss()
                                    pollRunnable?.let { handler.removeCallbacks(it) }
                                    polling = false
                                    if (xStateInfo == "external-fund-transfer") {
                                        Analytics.logEvent("Loan Disbursed")
                                        // toString turns a null ID into "null"; with the empty
                                        // default it is "".
                                        Analytics.logUserEvent(this@LoanAggrementActivity,advertisingId.toString(),"Loan Disbursed")
                                        val intent = Intent(this@LoanAggrementActivity, ActivityFinalDisbursal::class.java)
                                        intent.putExtra("loan_status", "process")
                                        startActivity(intent)
                                        finish()
                                    } else if (xStateInfo != "documents-upload") {
                                        showSnackbar("Unhandled Step: $xStateInfo")
                                    }
                                }
                                "WAITING_FOR_ERROR_RECOVERY" -> {
                                    loadingDialog.dismiss()
                                    pollRunnable?.let { handler.removeCallbacks(it) }
                                    polling = false
                                    // If there is no error message, onChanged returns here after
                                    // dismissing the dialog and stopping polling, and no dialog is
                                    // shown.
                                    var xErrorMessage = xCStateResponse.response?.data?.module?.error?.message ?: return
                                    val xMultipleMsg = resources.getString(R.string.error)
                                    val dialog = AttemptsDialog()
                                    val arguments = Bundle()
                                    arguments.putInt("attemptsLeft", 4)
                                    arguments.putString("message", xErrorMessage)
                                    arguments.putString("messageTitle", xMultipleMsg)
                                    arguments.putInt("currentAttempt", 1)
                                    dialog.arguments = arguments
                                    // Retry restarts this screen with the same KYC JSON and
                                    // finishes the current one.
                                    dialog.onRetryClick = {
                                        val intent = Intent(this@LoanAggrementActivity, LoanAggrementActivity::class.java)
                                        intent.putExtra("data", kycJson)
                                        startActivity(intent)
                                        finish()
                                    }
                                    dialog.show(supportFragmentManager, "OtpErrorDialog")
                                }
                            }
                        } else if (xAtrWorkflowModuleStatus == "ATTR_SERVER_INTERRUPTED") {
                            loadingDialog.dismiss()
                            val intent = Intent(this@LoanAggrementActivity, ActivityTechnicalIssue::class.java)
                            startActivity(intent)
                        }
                    }

                    is ErrorResult -> {
                        binding.submitButton.isEnabled = true
                        loadingDialog.dismiss()
                        // A null message is replaced so the snackbar always has text.
                        var message = result.responseMessage ?: "Unknown error"
                        showSnackbar(message)
                    }
                }
            }
        })

        // On success it posts a single state request. This runnable never sets or clears the
        // polling flag, so it can be pending alongside one posted by a PROCESSING result.
        viewModel.updateErrorMessageResponse.observe(this, object : Observer<Any> {
            @SuppressLint("SetTextI18n")
            override fun onChanged(result: Any) {
                when (result) {
                    is ApiDefaults -> {
                        binding.submitButton.isEnabled = false
                    }
                    is SuccessResult -> {
                        pollRunnable = object : Runnable {
                            override fun run() {
                                viewModel.getState(xClientIdAuth)
                                handler.removeCallbacks(this)
                            }
                        }
                        handler.post(pollRunnable!!)
                    }

                    is ErrorResult -> {
                        binding.submitButton.isEnabled = true
                        loadingDialog.dismiss()
                        val message = result.responseMessage ?: "Unknown error"
                        showSnackbar(message)
                    }
                }
            }
        })

        viewModel.initiateOTPResponse.observe(this, object : Observer<Any> {
            @SuppressLint("SetTextI18n")
            override fun onChanged(event: Any) {
                // If getContentIfNotHandled yields null, the observer returns before doing
                // anything. Otherwise the loading dialog is dismissed for every result.
                val result = (event as ResultEvent<*>).getContentIfNotHandled() ?: return
                loadingDialog.dismiss()
                when (result) {
                    is ApiDefaults -> {
                        binding.submitButton.isEnabled = false
                    }
                    is SuccessResult -> {
                        binding.submitButton.isEnabled = true
                        // The countdown starts only after a successful OTP request, whether it
                        // came from proceed or from resend.
                        startCountdown()
                    }

                    is ErrorResult -> {
                        // A null message reaches the snackbar as the text "null".
                        val message = result.responseMessage
                        showSnackbar(message.toString())
                    }
                }
            }
        })

        // A successful submit issues the first getState, which starts the state-result loop above.
        viewModel.submitOTPResponse.observe(this, object : Observer<Any> {
            @SuppressLint("SetTextI18n")
            override fun onChanged(result: Any) {
                when (result) {
                    is ApiDefaults -> {
                        binding.submitButton.isEnabled = false
                    }
                    is SuccessResult -> {
                        binding.submitButton.isEnabled = true
                        viewModel.getState(xClientIdAuth)
                    }
                    is ErrorResult -> {
                        // A failed submit re-enables submit and offers a retry that restarts the
                        // whole screen rather than clearing the OTP field.
                        binding.submitButton.isEnabled = true
                        loadingDialog.dismiss()
                        var errorMessage = result.responseMessage ?: "Unknown error"
                        var title = resources.getString(R.string.error)
                        val dialog = AttemptsDialog()
                        val arguments = Bundle()
                        arguments.putInt("attemptsLeft", 4)
                        arguments.putString("message", errorMessage)
                        arguments.putString("messageTitle", title)
                        arguments.putInt("currentAttempt", 1)
                        dialog.arguments = arguments
                        dialog.onRetryClick = {
                            val intent = Intent(this@LoanAggrementActivity, LoanAggrementActivity::class.java)
                            intent.putExtra("data", kycJson)
                            startActivity(intent)
                            finish()
                        }
                        dialog.show(supportFragmentManager, "OtpErrorDialog")
                    }
                }
            }
        })
        viewModel.initiateAggrementLetterResponse.observe(this, object : Observer<Any> {
            override fun onChanged(event: Any) {
                // Only content not yet taken is handled; results of any other type are ignored.
                val result = (event as ResultEvent<*>).getContentIfNotHandled() ?: return
                when (result) {
                    is SuccessResult -> {
                        loadingDialog.dismiss()
                        // The agreement comes as a base64 PDF and opens in the document viewer.
                        val document = result.data as LoanDocumentResponse
                        val intent = Intent(this@LoanAggrementActivity, PdfActivity::class.java)
                        intent.putExtra("pdf_base64", document.content)
                        intent.putExtra("letter", getString(R.string.agreement_title))
                        startActivity(intent)
                    }

                    is ErrorResult -> {
                        loadingDialog.dismiss()
                        // Passes responseMessage to showSnackbar as it is.
                        showSnackbar(result.responseMessage)
                    }
                }
            }
        })
        // Proceed requires the consent box. After one tap it stays disabled for the rest of this
        // activity's life, and later OTP requests go through the resend button.
        binding.primaryButton.text = resources.getString(R.string.proceed)
        binding.primaryButton.setOnClickListener {
            if (binding.consentCheckBox.isChecked) {
                binding.primaryButton.isEnabled = false
                loadingDialog.show()
                viewModel.generateOTP(xClientIdAuth.orEmpty())
            } else {
                val msg = getString(R.string.disbursal_terms_message_one)
                showSnackbar(msg)
            }
        }
        // Resend skips the consent check and the loading dialog. Its result still goes through the
        // initiateOTP observer, which restarts the countdown.
        binding.resendButton.setOnClickListener {
            viewModel.generateOTP(xClientIdAuth.orEmpty())
        }
    }

    /**
     * Leaving this screen by back also finishes every activity below it in the task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * Same exit as the back button.
     */
    fun onClickBack(view: View) {
        finishAffinity()
    }

    /**
     * Cancels the coroutine scope and the resend timer and closes the loading dialog. Posted
     * runnables are not removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        loadingDialog.dismiss()
        countDownTimer?.cancel()
    }

    /**
     * Anchored to the root view so it appears over this screen's layout.
     */
    private fun showSnackbar(message: String) {
        MessageSnackbar.make(binding.root, message).show()
    }

    private fun startCountdown() {
        // Resend stays disabled from here; the timer is given the activity, presumably to update
        // it.
        binding.resendButton.isEnabled = false
        // Cancelling first leaves only one countdown running after repeated OTP requests.
        countDownTimer?.cancel()
        countDownTimer = ResendCountdownTimer(this, 2)
        countDownTimer?.start()
    }

    /**
     * Checks run in order: OTP length, then consent, then connectivity. Only when all pass is the
     * OTP submitted.
     */
    fun redirectToDisbursal(view: View) {
        val otp =binding.otpInput.text.toString().trim()
        // Any trimmed value of four or more characters passes, so "123" is rejected and "12345" is
        // accepted.
        if (otp.isEmpty() || otp.length < 4) {
            val msg = "Please enter a valid 4-digit OTP"
            showSnackbar(msg)
            return
        }
        val isChecked = binding.consentCheckBox.isChecked
        if (!isChecked) {
            val message = resources.getString(R.string.without_otp_terms_conditions)
            showSnackbar(message)
            return
        }

        // Online only when the active network has validated internet access
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network? = connectivityManager.activeNetwork
        val networkCapabilities: NetworkCapabilities? = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        // A network that reports INTERNET but has not passed validation, such as one behind a
        // sign-in portal, counts as offline.
        val isConnected = networkCapabilities != null &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        if (!isConnected) {
            val message = resources.getString(R.string.connection)
            MessageSnackbar.make(binding.root, message).show()
            return
        } else{
            // The dialog stays up until a submit error or a later state result dismisses it.
            loadingDialog.show()
            binding.submitButton.isEnabled = false
            scope.launch {
                // The public IP comes from IpManager's cache and is sent as "" when nothing is
                // cached.
                viewModel.submitOTP(xClientIdAuth.orEmpty(), SubmitDocumentOTP(otp, UserSigningDetails(IpManager.cachedPublicIp.orEmpty())))
            }
        }
    }
}
