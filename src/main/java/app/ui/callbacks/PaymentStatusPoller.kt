/*
 * Polls payment state every five seconds until the calling coroutine is cancelled.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityPaymentSuccess
import kotlinx.coroutines.delay

class PaymentStatusPoller(private val paymentActivity: ActivityPaymentSuccess) {
    suspend fun poll() {
        while (true) {
            // Skips the request while no token is set.
            paymentActivity.authToken?.let { paymentActivity.viewModel.getState(it) }
            delay(5000)
        }
    }
}
