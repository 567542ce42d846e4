/*
 * Shows the first loan offer from the "data" JSON extra and drives the user through accepting it
 * by reacting to replies from LoanSummaryViewModel. onCreate parses the extra into KYCData and
 * fills the offer fields. It also builds a consent checkbox whose two underlined phrases open
 * terms screens, and wires the buttons and the LiveData observers. Continue checks consent, builds
 * a LoanSummaryRequest from the first product offer, its first offer and that offer's first
 * schedule, and asks the view model to start acceptance. Customer state replies are routed by
 * workflow status, state and module name into polling, navigation or an error dialog.
 * processingJob is the one shared handle for the status poller and is cleared whenever polling
 * stops.
 */
package com.belvalix.ui

import data.Analytics
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.edit
import app.state.SavedBankAccounts
import androidx.lifecycle.lifecycleScope
import api.ApiResult
import api.ErrorResult
import api.ApiDefaults
import api.SuccessResult
import com.belvalix.R
import com.belvalix.models.BankDetails
import com.belvalix.models.BankUrlResponse
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.InitiateAcceptanceResponse
import com.belvalix.models.InitiateKfaResponse
import com.belvalix.models.KYCData
import com.belvalix.models.LoanDetails
import com.belvalix.models.LoanOfferAccepted
import com.belvalix.models.LoanSummaryRequest
import com.belvalix.models.SanctionLetterResponse
import com.belvalix.models.SelectedLoanOffer
import com.belvalix.models.Tenure
import com.belvalix.viewmodel.LoanSummaryViewModel
import com.google.gson.Gson
import app.core.AttemptsDialog as OtpErrorDialog
import app.core.OtpSuccessDialog
import app.ui.callbacks.LoanSelecterClickListener
import app.ui.callbacks.LoanSelecterResultHandler
import app.ui.callbacks.LoanSelecterStatusPoller
import dagger.hilt.android.AndroidEntryPoint
import databinding.LoanSelecterBinding
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import dialogs.LoadingDialog
import messages.MessageSnackbar

/**
 * Loan Selector
 * Shows the approved loan offer and lets the user accept it.
 */
@AndroidEntryPoint
class ActivityLoanSelecter : Hilt_ActivityLoanSelecter() {

    lateinit var binding: LoanSelecterBinding
    var consentChecked: Boolean = false
    lateinit var loadingDialog: LoadingDialog
    /**
     * Raw JSON from the "data" extra. It is kept so buildLoanSummaryRequest can parse it again and
     * so the same text can be forwarded as "data" to the summary and web view screens. It stays
     * null when the extra is absent.
     */
    private var dataJson : String? = null

    val viewModel: LoanSummaryViewModel by viewModels()
    var authToken: String? = null
    /**
     * Handle to the running status poller. The PROCESSING branch and handleUpdateErrorResult start
     * one only when this is not active, and cancelStatusPolling cancels and clears it.
     */
    private  var processingJob: Job? = null
    /**
     * Month count of the first offer's tenure. A positive value shows the tenure in months;
     * otherwise the first offer's day count is shown.
     */
    private var tenureMonths: Int? = null
    /**
     * Read from preferences in onCreate and sent with analytics events and with the web view
     * intents.
     */
    private var advertisingId : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoanSelecterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        // The advertising id and the auth token both come from the "AppPrefs" file; a missing key
        // yields the empty default rather than null.
        advertisingId = sharedPref.getString("google_advertising_id","")
        loadingDialog = LoadingDialog(this)

        // Retrieve auth token from shared preferences
        val sharedPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        authToken = sharedPrefs.getString("xcc-auth", "")

        // Observe ViewModel LiveData
        viewModel.openUrl.observe(this) { LoanSelecterResultHandler(this, 1)(it) }
        viewModel.getStateResponse.observe(this) { handleStateResponse(it) }
        viewModel.updateErrorMessageResponse.observe(this) { handleUpdateErrorResult(it) }
        viewModel.initiateAcceptanceResponse.observe(this) { LoanSelecterResultHandler(this, 4)(it) }
        viewModel.initiateKFAResponse.observe(this) { LoanSelecterResultHandler(this, 5)(it) }
        viewModel.initiateSansionLetterResponse.observe(this) { LoanSelecterResultHandler(this, 6)(it) }

        // The consent text must contain both link phrases word for word, because their positions
        // are found with indexOf below.
        val msgConsent = getString(R.string.consent_terms)
        val openBankingTncs = getString(R.string.open_banking_tncs)
        val consentTncs = getString(R.string.consent_tncs)


            // setting data for consent checkbox
            val checkBox = binding.cbConsent
            // 0 = first link ("Open Banking TNC"), 1 = second link ("Consent TNC")
            val onLinkClick: (Int) -> Unit = { linkIndex ->
                when (linkIndex) {
                    // Index chosen by each ClickableSpan; any other index does nothing.
                    0 -> {
                        val intent = Intent(this, ActivityOpenBankingTnc::class.java)
                        startActivity(intent)
                    }
                    1 -> {
                        val intent = Intent(this, ActivityConsentTnc::class.java)
                        startActivity(intent)
                    }
                }
            }

            val spannable = SpannableString(msgConsent)

            // Example: if the open banking phrase starts at index 12 and is 20 characters long,
            // both spans cover 12 up to 32 exclusive, so the underlined text and the tappable area
            // match.
            val start1 = msgConsent.indexOf(openBankingTncs)
            val end1 = start1 + openBankingTncs.length
            spannable.setSpan(UnderlineSpan(), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onLinkClick(0)
                    }
                },
                start1,
                end1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // find and style the second link ("Consent TNC")
            val start2 = msgConsent.indexOf(consentTncs)
            val end2 = start2 + consentTncs.length
            spannable.setSpan(UnderlineSpan(), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onLinkClick(1)
                    }
                },
                start2,
                end2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // LinkMovementMethod routes taps on the checkbox text to the ClickableSpans.
            checkBox.text = spannable
            checkBox.movementMethod = LinkMovementMethod.getInstance()

        // This local val shadows the field, which is assigned only when the extra is present.
        // Without the extra, no offer data is shown and the back button gets no listener.
        val dataJson = intent.getStringExtra("data")

        if (dataJson != null) {

            this.dataJson = dataJson

            // Parse JSON into KYCData using Gson
            val gson = Gson()
            // Every displayed value comes from the first product offer, its first offer and that
            // offer's first amortization schedule, the same entries buildLoanSummaryRequest uses.
            val data = gson.fromJson(dataJson, KYCData::class.java)

            // Bind parsed data to UI components
            binding.amountText.text = "₹${data.productLoanOffers?.get(0)?.loanAmount}"

            tenureMonths = data.productLoanOffers?.get(0)?.offers?.get(0)?.loanTenure?.months
            data.productLoanOffers?.get(0)?.offers?.get(0)?.loanTenure?.days
            // Example: a tenure of 3 months shows "3 Months", while 0 months with 15 days shows
            // "15 Days".
            if (tenureMonths!! > 0) {
                binding.tenureText.text = "${data.productLoanOffers?.get(0)?.offers?.get(0)?.loanTenure?.months} Months"
            }
            else {
                binding.tenureText.text = "${data.productLoanOffers?.get(0)?.offers?.get(0)?.loanTenure?.days} Days"
            }

            binding.disbursableText.text="₹${data.productLoanOffers?.get(0)?.offers?.get(0)?.amountDisbursable}"
            binding.interestText.text="₹${data.productLoanOffers?.get(0)?.offers?.get(0)?.amortizationSchedules?.get(0)?.interest}"

            val endDate= data.productLoanOffers?.get(0)?.offers?.get(0)?.amortizationSchedules?.get(0)?.endDate?.toString()
            // The schedule end date is read as yyyy-MM-dd and shown as dd-MM-yyyy, so the day and
            // year swap ends. With no end date, the text view keeps its layout value.
            val inputFormat = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val outputFormat = java.text.SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            val date = endDate?.let { inputFormat.parse(it) }
            if (date != null) binding.endDateText.text=outputFormat.format(date)
            binding.emiText.text="₹${data.productLoanOffers?.get(0)?.offers?.get(0)?.amortizationSchedules?.get(0)?.emi}"

            // Handle back button click
            binding.backButton.setOnClickListener { finish() }
        }

        // Set click listeners
        binding.summaryButton.setOnClickListener { redirecttosummary(it) }
        // continueButton starts acceptance through redirecttobank. The KFS and sanction letter
        // buttons use LoanSelecterClickListener with indices 1 and 2.
        binding.continueButton.setOnClickListener { redirecttobank(it) }
        binding.kfsButton.setOnClickListener(LoanSelecterClickListener(this, 1))
        binding.sanctionLetterButton.setOnClickListener(LoanSelecterClickListener(this, 2))
    }

    /**
     * Cancels or clears job on activity destroy
     */
    override fun onDestroy() {
        // Hides the loading dialog and clears processingJob. Jobs in lifecycleScope are also
        // cancelled when the activity is destroyed.
        loadingDialog.hide()
        super.onDestroy()
        cancelStatusPolling()
    }

    /**
     * Generates LoanSummaryRequest from the first offer in the parsed JSON.
     */
    fun buildLoanSummaryRequest(): LoanSummaryRequest? {
        // Returns null, so callers skip the request, when the JSON has no productLoanOffers or
        // when the first product offer, its first offer or that offer's first schedule is missing.
        // Gson returns null for null input, so a missing extra also ends here.
        val loanOffersList = Gson().fromJson(dataJson, KYCData::class.java)?.productLoanOffers?: return null
        val productLoanOffer = loanOffersList.firstOrNull() ?: return null
        val loanOffer = productLoanOffer.offers.firstOrNull() ?: return null
        val schedule = loanOffer.amortizationSchedules.firstOrNull() ?: return null

        // Tenure takes days first, then months.
        val selectedLoanOffer = SelectedLoanOffer(productLoanOffer.loanAmount,
            Tenure(loanOffer.loanTenure.days,loanOffer.loanTenure.months),
            productLoanOffer.productCode)

        val loanOfferAccepted = LoanOfferAccepted(selectedLoanOffer)

        // Example: an offer with three amortization schedules sends all three end dates and a
        // count of 3, while emi and interest come only from the first schedule.
        val loanDetails = LoanDetails(loanOffer.amountDisbursable,
            schedule.emi,
            loanOffer.amortizationSchedules.map { it.endDate },
            schedule.interest,
            loanOffer.feeDetails.processingFee.amount,
            loanOffer.amortizationSchedules.size,
            loanOffer.interestRateDetails.interestRate)
        return LoanSummaryRequest(
            loanOfferAccepted = loanOfferAccepted,
            loanDetails = loanDetails
        )
    }

    /**
     * Cancels any ongoing polling job safely.
     */
    private fun cancelStatusPolling() {
        // Clearing the field makes the next processingJob?.isActive check yield null, which lets a
        // new poller start.
        processingJob?.cancel()
        processingJob = null
    }


    /**
     * Requests the acceptance letter once the consent checkbox is checked.
     */
    fun redirecttobank(view: View) {
        // Validate consent checkbox
        if(!binding.cbConsent.isChecked){
            // Without consent, the method stops before analytics, button changes or any request.
            val message = resources.getString(R.string.consent_not_checked)
            MessageSnackbar.make(
                binding.rootLayout,
                message
            ).show()
            return
        }

        // The proceed button stays disabled until a state, acceptance or sanction reply enables it
        // again.
        binding.proceedButton.isEnabled = false
        Analytics.logEvent("Approved Loan")
        Analytics.logUserEvent(this@ActivityLoanSelecter, advertisingId.toString(), "Approved Loan")
        // Fetches the request body for the loan summary
        val request = buildLoanSummaryRequest()?: return

        // The request is sent only when authToken is non-null. Its reply arrives through
        // initiateAcceptanceResponse.
        loadingDialog.show()
        // Calls the API using authToken
        authToken?.let {
            viewModel.initiateAcceptanceLetter(token = it, loanSummaryRequest = request)
        }

    }

    /**
     * Logs the summary event, then opens ActivityLoanSummary with the same raw JSON under "data";
     * it neither parses nor checks the JSON.
     */
    fun redirecttosummary(view: View) {
        val eventName= "loan_summary_button_clicked"
        Analytics.logEvent(eventName)
        Analytics.logUserEvent(
            context = this@ActivityLoanSelecter,
            adId = advertisingId.toString(),
            eventName = eventName
        )
        // Intent to navigate to loan summary activity.
        val intent = Intent(this, ActivityLoanSummary::class.java)
        intent.putExtra("data", dataJson)

        startActivity(intent)
    }

    // Single handler for ViewModel.openUrl
    private fun handleOpenUrlResult(apiResult: ApiResult) {
        // On success with a URL, the web view screen gets the raw JSON and the URL; a success
        // without a URL only hides the loading dialog. An error shows the reply's message or the
        // generic fallback. Any other result is ignored.
        when (apiResult) {
            is SuccessResult -> {
                val url = (apiResult.data as BankUrlResponse?)?.response?.data?.url

                if (url != null) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    with(intent) {
                        putExtra("data", this@ActivityLoanSelecter.dataJson)
                        putExtra(AppConstants.Extras.URL, url)
                    }
                    startActivity(intent)
                }
                loadingDialog.hide()
            }

            is ErrorResult -> {
                loadingDialog.hide()
                val message = apiResult.responseMessage

                val snackMessage = message ?: AppConstants.Messages.SOMETHING_WENT_WRONG
                MessageSnackbar.make(binding.rootLayout, snackMessage).show()
            }

            else -> Unit
        }
    }

    // Single handler for ViewModel.getStateResponse
    fun handleStateResponse(state: Any?) {
        // Takes Any? and acts only on SuccessResult, ErrorResult and ApiDefaults; other values
        // fall through the when and change nothing.
        when (state) {
            is SuccessResult -> {
                binding.proceedButton.isEnabled = true
                // Every successful state reply first cancels and clears any running poller. A
                // PROCESSING reply then starts a fresh one, because processingJob is null by the
                // time the check below runs.
                cancelStatusPolling()
                // The cast expects state replies to carry CustomerStateResponse. Missing fields
                // become empty strings, so the string comparisons below simply match nothing.
                val customData = state.data as CustomerStateResponse
                val appState = customData.response?.data?.state ?: ""
                val moduleName = customData.response?.data?.module?.name ?: ""
                val applicationStatus = customData.response?.data?.atrWorkflowModuleStatus ?: ""

                // Only ALLOWED replies are routed by state, and ATTR_SERVER_INTERRUPTED opens the
                // technical issue screen. Any other status, or an ALLOWED state not listed here,
                // does nothing beyond the button and poller reset above.
                if (applicationStatus == "ALLOWED") {
                    when (appState) {
                        "PROCESSING" -> {

                            // Start a loop only when none is running, so PROCESSING replies never
                            // stack up parallel pollers. Each state request's reply comes back
                            // through getStateResponse to handleStateResponse on the main thread.
                            // Polling repeats until a reply leaves PROCESSING.
                            if (processingJob?.isActive != true) {
                                processingJob = lifecycleScope.launch {
                                    LoanSelecterStatusPoller(this@ActivityLoanSelecter).poll()
                                }
                            }
                        }

                        "WAITING_FOR_INPUT" -> {
                            // Input is needed, so polling stops and the module name decides the
                            // next step.
                            loadingDialog.hide()
                            cancelStatusPolling()

                            when (moduleName) {
                                "capture-bank-details" -> {
                                    val bankAccounts: List<BankDetails>? =
                                        customData.response?.data?.module?.data?.bankAccounts

                                    // An empty or missing list sends the user to enter bank
                                    // details. Otherwise the accounts are stored in
                                    // SavedBankAccounts for ActivityBankList. Either way this
                                    // screen finishes.
                                    if (bankAccounts == null || bankAccounts.isEmpty()) {
                                        startActivity(Intent(this, ActivityBankAccountDetails::class.java))
                                    } else {
                                        // Keep the accounts for the bank list screen
                                        SavedBankAccounts.accounts = bankAccounts
                                        startActivity(Intent(this@ActivityLoanSelecter, ActivityBankList::class.java))
                                    }
                                    finish()
                                }

                                "loan-offer-display" -> {

                                    // Builds the same request the continue button sends; when an
                                    // offer entry is missing, handling ends here with no request.
                                    val request = buildLoanSummaryRequest() ?: return
                                    authToken?.let {
                                        viewModel.initiateAcceptanceLetter(
                                            token = it,
                                            loanSummaryRequest = request)
                                    }
                                }

                                else -> {
                                    // Unknown modules only show their name in a snackbar; polling
                                    // stays stopped.
                                    MessageSnackbar.make(
                                        binding.rootLayout,
                                        "Unhandled Step: $moduleName"
                                    ).show()
                                }
                            }
                        }

                        "TERMINATED" -> {
                            loadingDialog.hide()
                            cancelStatusPolling()

                            // In TERMINATED replies the module name picks the screen. ACTIVE and
                            // MARKED_FOR_CLOSURE open their screens, CLOSED stays here with a
                            // dialog, and any other value leads to the rejection screen.
                            when (moduleName) {
                                "ACTIVE" -> {
                                    val intent =
                                        Intent(this@ActivityLoanSelecter, ActivityRepayment::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                                "MARKED_FOR_CLOSURE" -> {
                                    val intent =
                                        Intent(this@ActivityLoanSelecter, ActivityMarkForClosure::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                                "CLOSED" -> {
                                    val message = resources.getString(R.string.post_disb_close_msg)
                                    val messageTitle = resources.getString(R.string.sorry_msg)
                                    // The dialog's retry does nothing, and this activity is not
                                    // finished.
                                    val dialog = OtpSuccessDialog()
                                    dialog.arguments = Bundle().apply {
                                        putInt("attemptsLeft", 4)
                                        putString("message", message)
                                        putString("messageTitle", messageTitle)
                                        putInt("currentAttempt", 1)
                                    }
                                    dialog.onRetryClick = { }
                                    dialog.show(supportFragmentManager, "OtpSuccessDialog")
                                }

                                else -> {
                                    val intent =
                                        Intent(this@ActivityLoanSelecter, ActivityLoanRejection::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }

                        "WAITING_FOR_ERROR_RECOVERY" -> {
                            cancelStatusPolling()
                            loadingDialog.hide()
                            // With no error message, the branch ends here without a dialog;
                            // polling and loading were already stopped.
                            val message = customData.response?.data?.module?.error?.message ?: return

                            val messageTitle = resources.getString(R.string.error_occurred)
                            val dialog = OtpErrorDialog()
                            dialog.arguments = Bundle().apply {
                                putInt("attemptsLeft", 4)
                                putString("message", message)
                                putString("messageTitle", messageTitle)
                                putInt("currentAttempt", 1)
                            }
                            // Retry reports the current module as the step in error;
                            // handleUpdateErrorResult then decides whether polling restarts.
                            dialog.onRetryClick = {
                                viewModel.updateErrorMessage(
                                    authToken ?: "",
                                    moduleName)
                            }
                            dialog.show(supportFragmentManager, "OtpErrorDialog")

                        }
                    }
                } else if (applicationStatus == "ATTR_SERVER_INTERRUPTED") {
                    // This screen is not finished, so back navigation returns here.
                    loadingDialog.hide()
                    startActivity(Intent(this@ActivityLoanSelecter, ActivityTechnicalIssue::class.java))
                }
            }

            is ErrorResult -> {
                // A failed state request enables proceed again and hides loading, but it leaves
                // any running poller alone.
                binding.proceedButton.isEnabled = true
                loadingDialog.hide()
            }

            is ApiDefaults -> {
                // ApiDefaults keeps proceed disabled until a success or error reply arrives.
                binding.proceedButton.isEnabled = false
            }
        }
    }

    // Single handler for ViewModel.updateErrorMsgResponse
    private fun handleUpdateErrorResult(apiResult: Any?) {
        // moduleName holds the reply's state. Only WAITING_FOR_INPUT restarts polling, and only
        // when no poller is active, so state handling resumes through handleStateResponse.
        when (apiResult) {
            is SuccessResult -> {
                val moduleName = (apiResult.data as CustomerStateResponse?)?.response?.data?.state
                if(moduleName=="WAITING_FOR_INPUT") {
                    if (processingJob?.isActive != true) {
                        processingJob = lifecycleScope.launch {
                            LoanSelecterStatusPoller(this@ActivityLoanSelecter).poll()
                        }
                    }
                }
            }

            is ErrorResult -> {
                // A failed update stops polling and hides loading without showing a message.
                loadingDialog.hide()
                cancelStatusPolling()
            }

            else -> Unit
        }
    }

    // Single handler for ViewModel.acceptanceLetterResponse
    private fun handleAcceptanceResult(result: ApiResult) {
        // A missing or empty URL enables proceed again and shows the server error. Otherwise the
        // URL is saved under ACCEPTANCE_URL and opened in the web view with the raw JSON, a
        // processing fee of "0", the source marker and the advertising id.
        when (result) {
            is SuccessResult -> {
                val acceptanceUrl = (result.data as InitiateAcceptanceResponse?)?.response?.data?.url

                if (acceptanceUrl.isNullOrEmpty()) {
                    binding.proceedButton.isEnabled = true
                    val message = resources.getString(
                        R.string.server_error
                    )
                    MessageSnackbar.make(binding.rootLayout, message).show()
                    loadingDialog.hide()
                    return
                }

                val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
                sharedPref.edit { putString(AppConstants.Prefs.ACCEPTANCE_URL, acceptanceUrl) }

                val intent = Intent(this@ActivityLoanSelecter, WebViewActivity::class.java)
                with(intent) {
                    putExtra("data", dataJson)
                    putExtra(AppConstants.Extras.URL, acceptanceUrl)
                    putExtra(AppConstants.Extras.PROCESSING_FEE_AMOUNT, "0")
                    putExtra(AppConstants.Extras.SOURCE, AppConstants.Extras.APP_ACTIVITY)
                    putExtra(AppConstants.Extras.ADVERTISING_ID, advertisingId)
                }

                startActivity(intent)
                // Calling finish after startActivity removes this screen from the back stack, so
                // leaving the web view does not return to the offer.
                finish()
            }

            is ErrorResult -> {
                binding.proceedButton.isEnabled = true
                val message = result.responseMessage
                // Only a message containing the unable-to-connect text shows the dialog, and its
                // retry does nothing. Any other error just enables proceed again and hides
                // loading.
                if (message.toString().contains(AppConstants.Status.UNABLE_TO_CONNECT_TO_SERVER)) {
                    val dialog = OtpErrorDialog()
                    dialog.arguments = Bundle().apply {
                        putInt("attemptsLeft", 4)
                        putString("message", getString(R.string.server_error))
                        putString("messageTitle", getString(R.string.error_occurred))
                        putInt("currentAttempt", 1)
                    }
                    dialog.onRetryClick = { }
                    dialog.show(supportFragmentManager, "OtpErrorDialog")
                }
                loadingDialog.hide()
            }

            else -> Unit
        }
    }

    // Single handler for ViewModel.initiateKfa
    private fun handleKfaResult(result: ApiResult) {
        // Follows the acceptance flow, but the URL comes from the mandate field and the reply's
        // status is forwarded as "oldState". Proceed is not touched in any branch here.
        when (result) {
            is SuccessResult -> {
                val acceptanceUrl = (result.data as InitiateKfaResponse?)?.response?.data?.mandate
                val status = (result.data as InitiateKfaResponse?)?.response?.data?.status

                if (acceptanceUrl.isNullOrEmpty()) {
                    val message = resources.getString(R.string.server_error)
                    MessageSnackbar.make(binding.rootLayout, message).show()
                    loadingDialog.hide()
                    return
                }

                val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
                // Written under the same ACCEPTANCE_URL key as the acceptance and sanction URLs,
                // so the most recent letter opened is the one stored.
                sharedPref.edit { putString(AppConstants.Prefs.ACCEPTANCE_URL, acceptanceUrl) }

                val intent = Intent(this, WebViewActivity::class.java).apply {
                    putExtra("data", dataJson)
                    putExtra(AppConstants.Extras.URL, acceptanceUrl)
                    putExtra(AppConstants.Extras.PROCESSING_FEE_AMOUNT, "0")
                    putExtra(AppConstants.Extras.SOURCE, AppConstants.Extras.APP_ACTIVITY)
                    putExtra(AppConstants.Extras.ADVERTISING_ID, advertisingId)
                    putExtra("oldState", status)
                }
                startActivity(intent)
                finish()
            }

            is ErrorResult -> {
                val message = result.responseMessage
                // Either the unable-to-connect text or the something-went-wrong text raises the
                // technical error dialog; other messages only hide loading.
                if (message.toString().contains(AppConstants.Status.UNABLE_TO_CONNECT_TO_SERVER)
                    || message.toString().contains(AppConstants.Status.SOMETHING_WENT_WRONG)) {
                    val dialog = OtpErrorDialog()
                    dialog.arguments = Bundle().apply {
                        putInt("attemptsLeft", 4)
                        putString("message", getString(R.string.something_went_wrong))
                        putString("messageTitle", getString(R.string.technical_error))
                        putInt("currentAttempt", 1)
                    }
                    dialog.onRetryClick = { }
                    dialog.show(supportFragmentManager, "OtpErrorDialog")
                }
                loadingDialog.hide()
            }

            else -> Unit
        }
    }


    // Single handler for ViewModel.sanctionLetterResponse
    private fun handleSanctionResult(result: ApiResult) {
        // Mirrors handleAcceptanceResult, with the URL read from SanctionLetterResponse and stored
        // under the same ACCEPTANCE_URL key.
        when (result) {
            is SuccessResult -> {
                val acceptanceUrl = (result.data as SanctionLetterResponse?)?.response?.data?.url
                if (acceptanceUrl.isNullOrEmpty()) {
                    binding.proceedButton.isEnabled = true
                    val message = resources.getString(R.string.server_error)
                    MessageSnackbar.make(binding.rootLayout, message).show()
                    loadingDialog.hide()
                    return
                }

                val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
                sharedPref.edit { putString(AppConstants.Prefs.ACCEPTANCE_URL, acceptanceUrl) }

                val intent = Intent(this@ActivityLoanSelecter, WebViewActivity::class.java)
                with(intent) {
                    putExtra("data", dataJson)
                    putExtra(AppConstants.Extras.URL, acceptanceUrl)
                    putExtra(AppConstants.Extras.PROCESSING_FEE_AMOUNT, "0")
                    putExtra(AppConstants.Extras.SOURCE, AppConstants.Extras.APP_ACTIVITY)
                    putExtra(AppConstants.Extras.ADVERTISING_ID, advertisingId)
                }


                startActivity(intent)
                finish()
            }

            is ErrorResult -> {
                binding.proceedButton.isEnabled = true
                val message = result.responseMessage
                // As with acceptance, only unable-to-connect messages raise the dialog; proceed is
                // enabled again for every error.
                if (message.toString().contains(AppConstants.Status.UNABLE_TO_CONNECT_TO_SERVER)) {
                    val dialog = OtpErrorDialog()
                    dialog.arguments = Bundle().apply {
                        putInt("attemptsLeft", 4)
                        putString("message", getString(R.string.server_error))
                        putString("messageTitle", getString(R.string.error_occurred))
                        putInt("currentAttempt", 1)
                    }
                    dialog.onRetryClick = { }
                    dialog.show(supportFragmentManager, "OtpErrorDialog")
                }
                loadingDialog.hide()
            }

            else -> Unit
        }
    }

}
