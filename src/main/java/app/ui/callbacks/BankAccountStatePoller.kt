/*
 * Loops until its coroutine is cancelled, asking the bank account details view model for state
 * every five seconds with the activity's auth token, and skipping the request while that token is
 * null.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityBankAccountDetails
import kotlinx.coroutines.delay

class BankAccountStatePoller(
    private val activity: ActivityBankAccountDetails
)  {
    suspend fun poll() {
        while (true) {
            val token = activity.authToken
            if (token != null) {
                activity.viewModel.getState(token)
            }
            delay(5000L)
        }
    }
}
