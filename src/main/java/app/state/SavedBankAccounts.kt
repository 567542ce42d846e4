package app.state

import com.belvalix.models.BankDetails

/**
 * The customer's saved bank accounts, kept in memory by the screen that read the workflow state
 * for the bank-list screen it starts next.
 */
object SavedBankAccounts {
    @JvmField
    var accounts: List<BankDetails>? = null
}
