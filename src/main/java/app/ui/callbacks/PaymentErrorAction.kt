/*
 * Reports message through updateErrorMessage only when the activity holds an auth token; both
 * branches are the same, so action changes nothing.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityPaymentSuccess

class PaymentErrorAction(private val activity: ActivityPaymentSuccess, private val message: String, private val action: Int) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            0 -> activity.authToken?.let { activity.viewModel.updateErrorMessage(it, message) }
            else -> activity.authToken?.let { activity.viewModel.updateErrorMessage(it, message) }
        }
    }
}
