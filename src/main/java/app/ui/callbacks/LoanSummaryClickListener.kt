/*
 * Handles clicks on the loan summary screen: kind 0 requests the KFA document and any other kind
 * requests the sanction letter. Each request is built from the activity's loan summary request and
 * auth token and is sent through its view model.
 */
package app.ui.callbacks

import android.view.View
import com.belvalix.ui.ActivityLoanSummary
import com.belvalix.viewmodel.LoanSummaryViewModel

class LoanSummaryClickListener(
    val activity: ActivityLoanSummary,
    val kind: Int,
) : View.OnClickListener {
    private fun invokeLoanSummaryKfaClickHandler() {
        val loanSummaryRequest = activity.buildLoanSummaryRequest()
        val currentAuthToken = activity.authToken
        // Both the request and the token must be present, otherwise the click does nothing. Unlike
        // the selecter screen, this path shows no loading dialog.
        if (loanSummaryRequest != null && currentAuthToken != null) {
            // The view model is read through .value and cast, so its holder must yield a
            // LoanSummaryViewModel or the cast throws.
            val viewModel = activity.viewModel.value as LoanSummaryViewModel
            viewModel.initiateKFA(currentAuthToken, loanSummaryRequest)
        }
    }

    private fun showLoanSummarySanctionLetterClickHandler() {
        val loanSummaryRequest = activity.buildLoanSummaryRequest()
        val currentAuthToken = activity.authToken
        if (loanSummaryRequest != null && currentAuthToken != null) {
            val viewModel = activity.viewModel.value as LoanSummaryViewModel
            viewModel.initiateSansionLetter(currentAuthToken, loanSummaryRequest)
        }
    }


    override fun onClick(view: View) {
        when (kind) {
            0 -> invokeLoanSummaryKfaClickHandler()
            else -> showLoanSummarySanctionLetterClickHandler()
        }
    }
}
