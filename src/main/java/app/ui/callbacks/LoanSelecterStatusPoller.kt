/*
 * Asks the view model for the loan state every five seconds while an auth token is set, looping
 * until its coroutine is cancelled.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityLoanSelecter
import kotlinx.coroutines.delay

class LoanSelecterStatusPoller(
    val activity: ActivityLoanSelecter,
) {
    suspend fun poll() {
        while (true) {
            activity.authToken?.let { authToken ->
                activity.viewModel.getState(authToken)
            }
            delay(5000) // 5 seconds delay
        }
    }
}
