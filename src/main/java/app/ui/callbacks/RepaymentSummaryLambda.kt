package app.ui.callbacks

import com.belvalix.ui.ActivityRepaymentSummary

// Kind 0 refreshes the customer workflow; kinds 1 to 3 supply the view model factory, store and creation extras.
class RepaymentSummaryLambda(private val summary: ActivityRepaymentSummary, private val kind: Int): () -> Any? {
    /**
     * Kind 0 hides the loading dialog and returns Unit; any kind above 2, not only 3, returns the
     * creation extras.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                summary.loadingDialog.hide()
                summary.viewModel.updateCustomerWorkFlow(summary.authToken)
                Unit
            }
            1 -> summary.defaultViewModelProviderFactory
            2 -> summary.viewModelStore
            else -> summary.defaultViewModelCreationExtras
        }
    }
}
