/*
 * Asks loanStepViewModel for the loan state every five seconds while an auth token is set, looping
 * until its coroutine is cancelled.
 */
package app.ui.callbacks

import com.belvalix.ui.LoanStepsActivity
import kotlinx.coroutines.delay

class LoanStepsStatusPoller(
    val activity: LoanStepsActivity,
) {
    suspend fun poll() {
        while (true) {
            activity.authToken?.let { authToken ->
                activity.loanStepViewModel.getState(authToken)
            }
            delay(5000) // 5 seconds delay
        }
    }
}
