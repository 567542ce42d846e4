package app.ui.callbacks

import com.belvalix.ui.ActivityBankAccountDetails

class BankDetailsErrorHandler(
    private val activity: ActivityBankAccountDetails,
    private val errorMessage: String,
    private val branch: Int
) : Function0<Unit> {
    /**
     * Both branches do the same thing. Without an auth token the loader is shown but nothing is
     * sent to the view model.
     */
    override fun invoke() {
        when (branch) {
            0 -> {
                activity.loadingDialog.show()
                val token = activity.authToken
                token?.let { activity.viewModel.updateErrorMessage(it, errorMessage) }
            }
            else -> {
                activity.loadingDialog.show()
                val token = activity.authToken
                token?.let { activity.viewModel.updateErrorMessage(it, errorMessage) }
            }
        }
    }
}
