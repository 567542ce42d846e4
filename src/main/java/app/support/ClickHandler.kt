/*
 * Routes one view click to one of several screen actions, chosen by the integer `action` given at
 * construction. `target` is the screen or dialog that action works on. `onClick` casts `target` to
 * the type its code expects, so a wrong pairing throws `ClassCastException`. Branches either check
 * form input and pass a request to the screen's view model, start another activity, or close a
 * dialog or activity. Several disable their button first so a second tap does not repeat the work.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import data.Analytics
import app.core.AttemptsDialog
import app.core.BusinessException
import app.core.ErrorReporter
import app.core.InfoDialog
import app.core.OtpSuccessDialog
import app.core.PhoneNumberValidator
import app.kyc.DigiLockerFragment
import app.kyc.PanVerificationFragment
import messages.MessageSnackbar
import com.belvalix.models.MobileNumberRequest
import com.belvalix.models.UpdatePANRequest
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.ActivityPaymentFailure
import com.belvalix.ui.ActivityWelcome
import com.belvalix.ui.DashboardActivity
import com.belvalix.ui.MobileNumberActivity
import com.belvalix.ui.PaymentActivity
import com.belvalix.ui.WebViewActivity
import com.easebuzz.payment.kit.PWECouponsActivity
import app.core.AppExceptionScope
import io.sentry.Sentry

/**
 * The value of `action` decides which cast is made in `onClick`, so it must always be paired with
 * a `target` of the matching type.
 */
class ClickHandler(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
        // Code 4 disables the continue button before opening the web view so a repeated tap cannot
        // open it twice. The catch turns the button back on so the user can retry after a failure.
        4 -> {
                val frag = target as DigiLockerFragment
                try {
                    frag.binding!!.continueButton.isEnabled = false
                    Analytics.logEvent("digilocker_process_started")
                    Analytics.logUserEvent(frag.requireActivity(), frag.advertisingId.toString(), "digilocker_process_started")
                    val intent = Intent(frag.requireContext(), WebViewActivity::class.java)
                    intent.putExtra("web_url", frag.captchaBase64)
                    frag.startActivity(intent)
                } catch (e: Exception) {
                    frag.binding!!.continueButton.isEnabled = true
                    // The exception message is inserted into a string resource, and a second
                    // resource supplies the hint. Both are carried by the `BusinessException` that
                    // gets reported.
                    val message = frag.getString(0x7f1300a1, e.message)
                    val hint = frag.getString(0x7f1300a2)
                    val exception = BusinessException(message, hint, e)
                    // report to Sentry tagged with the stored user id; reporting failures are ignored
                    try {
                        val context = ErrorReporter.appContext
                        val userId = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("userId", "")
                        Sentry.captureException(exception, AppExceptionScope(14, userId, exception))
                    } catch (ignored: Exception) {
                    }
                }
            }
        // Checks run in a fixed order (blank, then format, then consent), and only the first
        // failing message is shown.
        5 -> {
                val frag = target as PanVerificationFragment
                val b = frag.binding!!
                val panCardNumber = frag.binding!!.inputField.text.toString()
                val isChecked = b.consentCheckBox.isChecked
                var msg: String? = null
                if (panCardNumber.isBlank()) {
                    msg = frag.getResources().getString(0x7f1300c7)
                } else if (!Regex("^[A-Z]{3}P[A-Z][0-9]{4}[A-Z]$").matches(panCardNumber)) {
                    msg = frag.getResources().getString(0x7f1300cd)
                } else if (!isChecked) {
                    msg = frag.getResources().getString(0x7f130071)
                }
                if (msg == null) {
                    Analytics.logEvent("submit_pan_button_clicked")
                    Analytics.logUserEvent(frag.requireActivity(), frag.advertisingId.toString(), "submit_pan_button_clicked")
                    val request = UpdatePANRequest(pan = frag.binding!!.inputField.text.toString())
                    // With a null auth token nothing else happens: no message, no progress dialog,
                    // and submit stays enabled.
                    frag.authToken?.let { token ->
                        b.submitButton.isEnabled = false
                        // After this call the submit button stays disabled and the progress dialog
                        // stays up. Nothing in this branch undoes either.
                        ErrorReporter.showProgressDialog(frag.getParentFragmentManager())
                        frag.getViewModel().updatePAN(token, request)
                    }
                } else {
                    frag.showSnackbar(msg)
                }
            }
        6 -> (target as ActivityBankAccountDetails).binding.bankDropdown.showDropDown()
        // Code 7 disables submit before starting the account-details screen, so a double tap
        // cannot start it twice.
        7 -> { val activity = target as ActivityBankList; activity.binding.submitButton.isEnabled = false; activity.startActivity(Intent(activity, ActivityBankAccountDetails::class.java)) }
        8 -> (target as ActivityPaymentFailure).finish()
        // Codes 9 and 10 both log the start event and request customer state with the stored
        // token. Only the welcome screen turns its button off.
        9 -> { val activity = target as ActivityWelcome; activity.binding.continueButton.isEnabled = false; Analytics.logUserEvent(activity, activity.advertisingId.toString(), "Application Start"); Analytics.logEvent("Application Start"); activity.viewModel.createCustomerState(activity.authToken) }
        10 -> { val activity = target as DashboardActivity; Analytics.logEvent("Application Start From Dashboard"); Analytics.logUserEvent(activity, activity.advertisingId.toString(), "Application Start From Dashboard"); activity.viewModel.createCustomerState(activity.authToken) }
        11 -> {
                val activity = target as MobileNumberActivity
                val number = activity.binding.inputField.text.toString().trim()
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetwork
                val caps = if (activeNetwork != null) cm.getNetworkCapabilities(activeNetwork) else null
                // A network counts only if it has both the internet and the validated capability.
                // A connected network without working access therefore still gets the offline
                // warning.
                val internetAvailable = activeNetwork != null && caps != null &&
                                        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                if (!internetAvailable) {
                    val warn = activity.getResources().getString(0x7f1301cd)
                    MessageSnackbar.make(activity.binding.root, warn).show()
                } else if (!activity.binding.consentCheckBox.isChecked) {
                    val warn = activity.getResources().getString(0x7f130071)
                    MessageSnackbar.make(activity.binding.root, warn).show()
                } else {
                    val numberValid = PhoneNumberValidator.validator.isValid(number)
                    // a number made of one repeated digit is rejected
                    val repeating = number.toSet().size == 1
                    val blacklisted = PhoneNumberValidator.blockedNumbers.contains(number)
                    // Validator rejection, a blocked number, or one repeated digit (for example
                    // 9999999999, whose character set has size 1) all show the same message. An
                    // empty input has a set size of 0, so only the validator can reject it.
                    if (!numberValid || blacklisted || repeating) {
                        val warn = activity.getResources().getString(0x7f1300cc)
                        MessageSnackbar.make(activity.binding.root, warn).show()
                    } else {
                        val request = MobileNumberRequest(number, "+91")
                        activity.binding.submitButton.isEnabled = false
                        activity.viewModel.sendOTP(request)
                    }
                }
            }
        // Code 12 opens the coupons screen with the trimmed access key. `REORDER_TO_FRONT` brings
        // an existing instance in the task forward instead of stacking a new one. The result
        // returns through `resultLauncher`, which must be set or the `!!` throws.
        12 -> { val activity = target as PaymentActivity; val accessKey = activity.edtKey.getText().toString().trim(); val intent = Intent(activity.baseContext, PWECouponsActivity::class.java); intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT; intent.putExtra("access_key", accessKey); intent.putExtra("pay_mode", "test"); activity.resultLauncher!!.launch(intent) }
        // `finishAffinity` closes the host activity and the activities below it in the task that
        // share its affinity. If the dialog has no activity, nothing happens.
        13 -> (target as InfoDialog).activity?.finishAffinity()
        // The confirm callback, if one is set, runs before the dialog is dismissed.
        14 -> { val dialog = target as AttemptsDialog; dialog.onConfirm?.invoke(); dialog.dismiss() }
        else -> { val dialog = target as OtpSuccessDialog; dialog.onConfirm?.invoke(); dialog.dismiss() }
        }
    }
}
