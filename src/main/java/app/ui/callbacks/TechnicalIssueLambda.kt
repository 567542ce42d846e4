package app.ui.callbacks

import com.belvalix.ui.ActivityTechnicalIssue

class TechnicalIssueLambda(
    private val activity: ActivityTechnicalIssue,
    private val kind: Int,
) : Function0<Any> {

    // kind 0 retries the workflow update; the other kinds supply the view model's factory, store and extras
    override fun invoke(): Any {
        // The result type depends on kind: kind 0 returns Unit, so callers must cast for the kind
        // they passed.
        return when (kind) {
            0 -> {
                activity.loadingDialog.showLoading()
                activity.viewModel.updateCustomerWorkFlow(activity.authToken)
                Unit
            }
            1 -> activity.defaultViewModelProviderFactory
            2 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
