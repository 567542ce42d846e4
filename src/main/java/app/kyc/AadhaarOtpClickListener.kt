/*
 * Handles clicks on the Aadhaar step, with the action number passed in choosing what a click does.
 * Action 0 validates the typed Aadhaar number, then the captcha, then the terms checkbox, and
 * shows a message for the first check that fails. When all checks pass, it logs analytics and asks
 * the fragment's view model to start the Aadhaar OTP. Any other action asks for a new captcha.
 * Both requests are sent only when the fragment's xccAuth is non-null.
 */
package app.kyc

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import data.Analytics
import app.core.ErrorReporter
import com.belvalix.R
import com.belvalix.models.FetchAadharRequest

class AadhaarOtpClickListener(
    private val fragment: AadharInitiateFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> { // send the Aadhaar OTP
                // The binding must be non-null, so this runs only while the fragment's view
                // exists. Trimming means a number typed with surrounding spaces is still accepted.
                val inputAadhar = (fragment.binding!!.aadhaarInput as EditText).text.toString().trim()
                val captcha = (fragment.binding!!.captchaInput as EditText).text.toString().trim()
                val checked = (fragment.binding!!.termsCheckBox as CheckBox).isChecked

                // The checks run in order and the first match wins. For example, "12345" gets the
                // length message, and "12345678901a" passes the length check but gets the
                // not-valid message.
                when {
                    inputAadhar.isEmpty() -> {
                        fragment.showMessage(fragment.resources.getString(R.string.error_aadhar_number))
                    }

                    inputAadhar.length != 12 -> {
                        fragment.showMessage(fragment.resources.getString(R.string.error_not_12_digit))
                    }

                    // matches() must match the whole string, and Java's \d covers only ASCII 0-9,
                    // so digits from other scripts are rejected here.
                    !inputAadhar.matches("\\d{12}".toRegex()) -> {
                        fragment.showMessage(fragment.resources.getString(R.string.error_not_valid))
                    }

                    inputAadhar.length == 12 && inputAadhar.all { it.isDigit() } -> {
                        when {
                            // The captcha and terms checks are reached only after the number has
                            // passed the checks above.
                            captcha.isEmpty() -> {
                                fragment.showMessage(fragment.resources.getString(R.string.enter_captcha))
                            }

                            !checked -> {
                                fragment.showMessage(fragment.resources.getString(R.string.acceptterm))
                            }

                            else -> {
                                // The event is logged twice: once as a plain event and once per
                                // user under the advertising id. A null id is sent as the text
                                // "null".
                                Analytics.logEvent("send_aadhaar_otp_button_clicked")
                                Analytics.logUserEvent(
                                    fragment.requireActivity(),
                                    fragment.advertisingId.toString(),
                                    "send_aadhaar_otp_button_clicked"
                                )
                                val fetchAadharRequest = FetchAadharRequest()
                                fetchAadharRequest.aadhaar = inputAadhar
                                fetchAadharRequest.captcha = captcha

                                // The progress dialog is shown before the request, and this
                                // listener never dismisses it.
                                ErrorReporter.showProgressDialog(fragment.parentFragmentManager)
                                fragment.xccAuth?.let {
                                    fragment.viewModel.initiateAadhar(it, fetchAadharRequest)
                                }
                            }
                        }
                    }

                    else -> {
                        fragment.showMessage(fragment.resources.getString(R.string.aadhar_digit_check))
                    }
                }
            }

            else -> { // refresh the captcha
                // Any action other than 0 lands here.
                ErrorReporter.showProgressDialog(fragment.parentFragmentManager)
                fragment.xccAuth?.let {
                    fragment.viewModel.getRefereshcaptcha(it)
                }
            }
        }
    }
}
