package app.ui.callbacks

import com.belvalix.ui.ActivityRepaymentSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Requests the repayment state every five seconds for as long as the coroutine runs.
fun pollState(summary: ActivityRepaymentSummary): suspend CoroutineScope.() -> Unit = {
    while (true) {
        // No request is made while authToken is null, but the loop keeps going; it ends only when
        // the scope is cancelled.
        summary.authToken?.let { summary.viewModel.getState(it) }
        delay(5000L)
    }
}
