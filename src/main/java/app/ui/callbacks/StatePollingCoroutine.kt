/*
 * Asks the view model for the state every five seconds while a token exists, looping until its
 * coroutine is cancelled.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityMarkForClosure
import kotlinx.coroutines.delay

class StatePollingCoroutine(private val activity: ActivityMarkForClosure) {
    suspend fun run() {
        while (true) {
            activity.authToken?.let { activity.viewModel.getState(it) }
            delay(5000) // Poll every five seconds
        }
    }
}
