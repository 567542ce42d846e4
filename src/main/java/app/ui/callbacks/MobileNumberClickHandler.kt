/*
 * Reacts to events from the mobile number screen, chosen by branch. For the send-OTP result, the
 * loading state disables the send button and shows the dialog, and both outcomes re-enable the
 * button and dismiss the dialog. A success logs analytics, confirms with a snackbar and launches
 * the OTP screen, and an error shows an attempts dialog.
 */
package app.ui.callbacks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import app.core.AttemptsDialog
import com.belvalix.R
import com.belvalix.ui.MobileNumberActivity
import com.belvalix.ui.OTPActivity
import data.Analytics
import messages.MessageSnackbar

/**
 * Branch 0 opens a pending url, branch 1 reacts to the send-OTP result,
 * any other branch records a url to open.
 */
class MobileNumberClickHandler(private val activity: MobileNumberActivity, private val branch: Int) :
    (Any?) -> Unit {
    override fun invoke(event: Any?) {
        val act = activity
        when (branch) {
            0 -> {
                (event as String?)?.let {
                    // A null url skips both the launch and the reset, so resetUrl runs only after
                    // a view intent has been started.
                    act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    act.viewModel.resetUrl()
                }
            }

            // This let has no safe call, so a null result reaches the when, matches no case and is
            // ignored.
            1 -> {
                (event as ApiResult?).let { result ->
                    when (result) {
                        is ApiDefaults -> {
                            act.binding.sendButton.isEnabled = false
                            act.loadingDialog.show()
                        }

                        is SuccessResult -> {
                            act.binding.sendButton.isEnabled = true
                            Analytics.logEvent("send_otp_button_clicked")
                            // If advertisingId is null, toString() sends the text "null" as the
                            // id.
                            Analytics.logUserEvent(
                                act,
                                act.advertisingId.toString(),
                                "send_otp_button_clicked"
                            )
                            act.loadingDialog.dismiss()
                            val message = act.resources.getString(R.string.otp_send_success)
                            MessageSnackbar.make(act.binding.root, message).show()
                            val intent = Intent(act, OTPActivity::class.java)
                            // The number is read from the input at success time and trimmed.
                            intent.putExtra("mobile_number", act.binding.mobileNumberInput.text.toString().trim())
                            act.otpLauncher.launch(intent)
                        }

                        is ErrorResult -> {
                            act.binding.sendButton.isEnabled = true
                            act.loadingDialog.dismiss()
                            val message = result.responseMessage
                            val title = act.resources.getString(R.string.attempts_over)
                            val dialog = AttemptsDialog()
                            val bundle = Bundle()
                            // The attempt counts are fixed at 4 left and attempt 1 whatever the
                            // error says, and the title is always the attempts-over text; a null
                            // responseMessage is stored as a null string argument.
                            bundle.putInt("attemptsLeft", 4)
                            bundle.putString("message", message)
                            bundle.putString("messageTitle", title)
                            bundle.putInt("currentAttempt", 1)
                            dialog.arguments = bundle
                            dialog.onRetryClick = NoOpUnitLambda.NOOP_0
                            dialog.show(act.supportFragmentManager, "OtpErrorDialog")
                        }
                    }
                }
            }

            else -> {
                (event as String).let {
                    val deepLinkUrl = it
                    // The cast is non-null, so a null event throws here.
                    act.viewModel.setOpenUrl(deepLinkUrl)
                }

            }
        }
    }
}
