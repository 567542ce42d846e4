/*
 * Variants 0 and 1 show the loading dialog and update the customer workflow, returning Unit; 2
 * returns the view-model provider factory, 3 the store, and any other value the creation extras.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityRepayment

class RepaymentWorkflowAction(private val activity: ActivityRepayment, private val variant: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(variant) {
            0, 1 -> {
                activity.loadingDialog.show()
                activity.viewModel.updateCustomerWorkFlow(activity.authToken)
                Unit
            }
            2 -> activity.defaultViewModelProviderFactory
            3 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
