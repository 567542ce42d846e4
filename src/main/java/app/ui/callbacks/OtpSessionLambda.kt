/*
 * Dialog callback for the OTP screen: action 0 shows loading and moves the customer workflow on
 * with pendingStep, action 1 turns the verify button back on.
 */
package app.ui.callbacks

import com.belvalix.ui.OTPActivity

class OtpSessionLambda(private val activity: OTPActivity, private val action: Int) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            0 -> {
                activity.loadingDialog.showLoading()
                activity.viewModel.updateCustomerWorkFlow(activity.pendingStep)
            }
            1 -> {
                activity.binding.verifyButton.isEnabled = true
            }
        }
    }
}
