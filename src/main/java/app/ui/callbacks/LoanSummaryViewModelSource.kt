package app.ui.callbacks

import com.belvalix.ui.ActivityLoanSummary

/** Supplies the view model factory, store or creation extras of the activity, chosen by branch. */
class LoanSummaryViewModelSource(private val summary: ActivityLoanSummary, private val branch: Int) : () -> Any? {
    /**
     * Branch 0 gives the factory and 1 the store. Any other value, negatives included, gives the
     * creation extras.
     */
    override fun invoke(): Any? = when (branch) {
        0 -> summary.defaultViewModelProviderFactory
        1 -> summary.viewModelStore
        else -> summary.defaultViewModelCreationExtras
    }
}
