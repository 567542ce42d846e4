package app.ui.callbacks

import com.belvalix.ui.DigilockerStatusActivity
import kotlinx.coroutines.delay

class DigilockerStatusPoller(
    private val activity: DigilockerStatusActivity
) {
    // Requests the state every five seconds until the coroutine is cancelled.
    suspend fun poll() {
        while (true) {
            // With no authToken a cycle is skipped, but the five-second wait still runs.
            activity.authToken?.let { activity.getViewModel.getState(it) }
            delay(5000)
        }
    }
}
