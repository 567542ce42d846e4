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
        bankList.loadingDialog.show()
        // With no auth token, the loading dialog stays shown and no request is sent.
        bankList.authToken?.let { bankList.viewModel.updateErrorMessage(it, stepName) }
    }
}
