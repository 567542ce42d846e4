/*
 * Asks the bank-list screen's view model for the workflow state every five seconds, for as long as
 * the calling coroutine runs.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityBankList
import kotlinx.coroutines.delay

class BankListStatePoller(
    private val activity: ActivityBankList
)  {
    suspend fun poll() {
        while (true) {
            // The token is read again each round, so one set after polling starts is picked up; a
            // null token skips the request.
            val token = activity.authToken
            if (token != null) {
                activity.viewModel.getState(token)
            }
            delay(5000L)
        }
    }
}
