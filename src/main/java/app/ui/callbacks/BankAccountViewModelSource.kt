/*
 * Returns one of the bank account details activity's view model parts: branch 0 gives the factory,
 * 1 the store, anything else the creation extras.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityBankAccountDetails

class BankAccountViewModelSource(
    private val activity: ActivityBankAccountDetails,
    private val branch: Int
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (branch) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
}
