package app.kyc

import kotlinx.coroutines.delay

// Requests the customer state every five seconds for as long as the coroutine runs.
suspend fun pollCustomerState(fragment: AadhaarConsentFragment) {
    // Loops until the coroutine is cancelled; delay is where cancellation takes effect.
    while (true) {
        // Without a token this round is skipped, but the loop keeps waiting.
        fragment.authToken?.let { authToken ->
            fragment.viewModel.getState(authToken)
        }
        delay(5000L)
    }
}
