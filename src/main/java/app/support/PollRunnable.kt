package app.support

import app.kyc.AadhaarOtpFragment
import app.kyc.AadharInitiateFragment
import app.kyc.DigiLockerFragment
import app.kyc.SelfieFragment
import com.belvalix.ui.ActivityWelcome
import com.belvalix.ui.PermissionActivity

/**
 * The delayed state poll a screen posts while its step is PROCESSING: asks for the customer state
 * again and clears the screen's pending flag, so the next PROCESSING reply can post another poll.
 * The kind names the screen: 13 DigiLocker, 15 selfie, 17 welcome, 21 permissions; the
 * one-argument form serves the two Aadhaar fragments, told apart by type.
 */
class PollRunnable(private val kind: Int, private val owner: Any) : Runnable {

    constructor(owner: Any) : this(0, owner)

    override fun run() {
        when (kind) {
            13 -> {
                val fragment = owner as DigiLockerFragment
                fragment.viewModel.getState(fragment.authToken)
                fragment.isPolling = false
            }
            15 -> {
                val fragment = owner as SelfieFragment
                fragment.viewModel.getState(fragment.authToken)
                fragment.isPolling = false
            }
            17 -> {
                val activity = owner as ActivityWelcome
                activity.viewModel.getState(activity.authToken)
                activity.pollScheduled = false
            }
            21 -> {
                // The location reply carries the state, so the poll sends the location again.
                val activity = owner as PermissionActivity
                activity.callbackPending = false
                activity.submitLocation()
            }
            else -> when (owner) {
                is AadharInitiateFragment -> owner.pollCustomerState()
                is AadhaarOtpFragment -> {
                    owner.retryPosted = false
                    owner.authToken?.let { owner.viewModel.getState(it) }
                }
            }
        }
    }
}
