/*
 * For action 0 or 1, shows loading and moves the customer workflow on with the auth token; other
 * values do nothing.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityPaymentSuccess

class PaymentWorkflowAction(private val activity: ActivityPaymentSuccess, private val action: Int) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            0, 1 -> {
                activity.loadingDialog.showLoading()
                activity.viewModel.updateCustomerWorkFlow(activity.authToken)
            }
        }
    }
}
