package app.ui.callbacks

import com.belvalix.ui.ActivityBankList

/**
 * Retry action for the error-recovery dialog.
 * On retry: shows loading dialog and calls updateErrorMessage.
 */
class BankListErrorCallback(
    private val bankList: ActivityBankList,
    private val stepName: String,
    private val caseIndex: Int
) : () -> Unit {
    override fun invoke() {
        // With no auth token, no loading dialog is shown and no request is sent.
        bankList.authToken?.let {
            bankList.loadingDialog.show()
            bankList.viewModel.updateErrorMessage(it, stepName)
        }
    }
}
