/*
 * On create, the screen reads the saved auth token and the "data" extra, rebuilds the summary
 * request from that JSON, and fills the summary fields. The fields keep their layout values when
 * no request can be built. Each of the two document links gets a click listener by kind, 0 or 1.
 * The two view-model replies are observed, and each non-null reply goes to a document handler of
 * the same kind. The view model is created lazily the first time viewModel.value is read.
 */
package com.belvalix.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.ui.callbacks.LoanSummaryClickListener
import app.ui.callbacks.LoanSummaryDocumentHandler
import app.ui.callbacks.LoanSummaryViewModelSource
import com.belvalix.R
import com.belvalix.models.KYCData
import com.belvalix.models.LoanDetails
import com.belvalix.models.LoanOfferAccepted
import com.belvalix.models.LoanSummaryRequest
import com.belvalix.models.SelectedLoanOffer
import com.belvalix.models.Tenure
import com.belvalix.viewmodel.LoanSummaryViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog

/**
 * Loan summary
 * Shows the offer handed over in the "data" extra as the summary sent to the lender, and opens its
 * key fact statement and sanction letter.
 */
@AndroidEntryPoint
class ActivityLoanSummary : Hilt_ActivityLoanSummary() {

    /**
     * Kinds 1, 0 and 2 select the store, factory and creation-extras sources. The lazy holder
     * calls them only on the first read of value, which happens in onCreate's observe calls.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel: Lazy<LoanSummaryViewModel> = ViewModelLazy(
        LoanSummaryViewModel::class,
        LoanSummaryViewModelSource(this, 1) as () -> ViewModelStore,
        LoanSummaryViewModelSource(this, 0) as () -> ViewModelProvider.Factory,
        LoanSummaryViewModelSource(this, 2) as () -> CreationExtras
    )
    /**
     * Set in onCreate. It is an empty string when no token is saved under "xcc-auth".
     */
    var authToken: String? = null
    lateinit var loadingDialog: LoadingDialog
    private var dataJson: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_summary)
        loadingDialog = LoadingDialog(this)
        authToken = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("xcc-auth", "")
        // This is null when the extra is absent. Gson returns null for null input, so
        // buildLoanSummaryRequest then returns null and no field is filled.
        dataJson = intent.getStringExtra("data")

        buildLoanSummaryRequest()?.let { request ->
            val offer = request.loanOfferAccepted.selectedLoanOffer
            val details = request.loanDetails
            // Numbers print as they are after the rupee sign, so 5000 shows as ₹5000. For the
            // tenure below, 0 months and 30 days shows "30 Days", while 3 months and 90 days shows
            // "3 Months".
            findViewById<TextView>(R.id.summary_loan_amount).text = "₹${offer.selectedLoanAmount}"
            // Months take priority, as on the offer screen
            findViewById<TextView>(R.id.summary_tenure).text =
                if (offer.tenure.months > 0) "${offer.tenure.months} Months" else "${offer.tenure.days} Days"
            findViewById<TextView>(R.id.summary_disbursal).text = "₹${details.disbursementAmount}"
            findViewById<TextView>(R.id.summary_processing_fee).text = "₹${details.totalProcessingFee}"
            findViewById<TextView>(R.id.summary_interest_rate).text = "${details.rateOfInterest}%"
            findViewById<TextView>(R.id.summary_emi).text = "₹${details.repaymentAmount}"
            // This is the number of amortization schedules in the offer, so three schedules show
            // "3".
            findViewById<TextView>(R.id.summary_instalments).text = details.totalNoOfInstallments.toString()
        }

        // Kind 0 pairs with the key fact statement link and kind 1 with the sanction letter link,
        // the same kinds the document handlers below use.
        findViewById<View>(R.id.summary_kfs).setOnClickListener(LoanSummaryClickListener(this, 0))
        findViewById<View>(R.id.summary_sanction_letter).setOnClickListener(LoanSummaryClickListener(this, 1))
        // This first read of value creates the view model. A null reply is skipped, so no handler
        // runs for it.
        viewModel.value.initiateKFAResponse.observe(this) { it?.let(LoanSummaryDocumentHandler(this, 0)) }
        viewModel.value.initiateSansionLetterResponse.observe(this) { it?.let(LoanSummaryDocumentHandler(this, 1)) }
    }

    /**
     * The request the documents are asked for with: the first offer of the first product, as the
     * loan-offer screen builds it. Null when the extra holds no offer with a schedule.
     */
    fun buildLoanSummaryRequest(): LoanSummaryRequest? {
        // Each step returns null as soon as something is missing: no extra or unparsable data, no
        // product, no offer, or no schedule. Only the first item of each list is used.
        val product = Gson().fromJson(dataJson, KYCData::class.java)?.productLoanOffers?.firstOrNull() ?: return null
        val offer = product.offers.firstOrNull() ?: return null
        val schedule = offer.amortizationSchedules.firstOrNull() ?: return null
        // The EMI and interest come from the first schedule, while the repayment dates and the
        // instalment count cover all of them. For example, three schedules give three end dates
        // and a count of 3.
        return LoanSummaryRequest(
            LoanOfferAccepted(
                SelectedLoanOffer(product.loanAmount, Tenure(offer.loanTenure.days, offer.loanTenure.months), product.productCode)
            ),
            LoanDetails(
                offer.amountDisbursable,
                schedule.emi,
                offer.amortizationSchedules.map { it.endDate },
                schedule.interest,
                offer.feeDetails.processingFee.amount,
                offer.amortizationSchedules.size,
                offer.interestRateDetails.interestRate
            )
        )
    }

    fun onClickBack(view: View) {
        finish()
    }
}
