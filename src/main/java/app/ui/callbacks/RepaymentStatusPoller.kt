package app.ui.callbacks

import kotlinx.coroutines.delay
import com.belvalix.ui.ActivityRepayment

/** Requests the [ActivityRepayment] state every five seconds. */
suspend fun pollRepaymentStatus(activity: ActivityRepayment) {
    // The loop never ends on its own. A request is sent only while authToken is non-null.
    while (true) {
        activity.authToken?.let { activity.viewModel.getState(it) }
        delay(5000L)
    }
}
