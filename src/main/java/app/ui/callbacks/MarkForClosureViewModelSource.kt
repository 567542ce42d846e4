package app.ui.callbacks

import com.belvalix.ui.ActivityMarkForClosure

/**
 * Branches 0 and 1 show the loading dialog and update the customer workflow;
 * the others supply the view model factory, store or creation extras.
 */
class MarkForClosureViewModelSource(private val closure: ActivityMarkForClosure, private val branch: Int) : () -> Any? {
    /**
     * Branches 0 and 1 act the same and return Unit. 2 gives the factory, 3 the store, and
     * anything else the creation extras.
     */
    override fun invoke(): Any? = when (branch) {
        0 -> {
            closure.loadingDialog.show()
            closure.viewModel.updateCustomerWorkFlow(closure.authToken)
            Unit
        }
        1 -> {
            closure.loadingDialog.show()
            closure.viewModel.updateCustomerWorkFlow(closure.authToken)
            Unit
        }
        2 -> closure.defaultViewModelProviderFactory
        3 -> closure.viewModelStore
        else -> closure.defaultViewModelCreationExtras
    }
}
