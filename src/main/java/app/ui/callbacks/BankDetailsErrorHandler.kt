package app.ui.callbacks

import com.belvalix.ui.ActivityBankAccountDetails

class BankDetailsErrorHandler(
    private val activity: ActivityBankAccountDetails,
    private val errorMessage: String,
    private val branch: Int
) : Function0<Unit> {
    /**
     * Both branches do the same thing. Without an auth token no loader is shown and nothing is
     * sent to the view model.
     */
    override fun invoke() {
        when (branch) {
            0 -> {
                val token = activity.authToken
                token?.let {
                    activity.loadingDialog.show()
                    activity.viewModel.updateErrorMessage(it, errorMessage)
                }
            }
            else -> {
                val token = activity.authToken
                token?.let {
                    activity.loadingDialog.show()
                    activity.viewModel.updateErrorMessage(it, errorMessage)
                }
            }
        }
    }
}
