/*
 * Asks the view model for state every 5000 ms until the coroutine is canceled; a null authToken
 * skips that round.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityTechnicalIssue
import kotlinx.coroutines.delay

class TechnicalIssueStatePoller(private val activity: ActivityTechnicalIssue) {

    suspend fun poll() {
        while (true) {
            activity.authToken?.let { activity.viewModel.getState(it) }
            delay(5000)
        }
    }
}
