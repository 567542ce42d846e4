/*
 * Handles the two buttons of the OTP screen, chosen by kind. Kind 0 resends: it restarts the
 * countdown and requests a re-trigger with no OTP. Any other kind verifies: it joins the six digit
 * fields and checks the length and the network. It then logs, shows the progress dialog and sends
 * the OTP through initiateAadhar. Each request is sent only when the fragment's auth token is
 * non-null.
 */
package app.kyc

import data.Analytics
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.Toast
import app.core.ErrorReporter
import com.belvalix.R
import com.belvalix.models.ConfirmAadharOTPRequest

class OtpButtonClickListener(
    private val owner: AadhaarOtpFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(it: View?) {
        when (kind) {
            0 -> {
                    // The countdown restarts even if no token is available and no request is sent.
                    owner.startResendCountdown()
                    owner.authToken?.let { owner.viewModel.initiateAadhar(it,
                        ConfirmAadharOTPRequest(null, "RE_TRIGGER")
                    ) }
                }
            else -> {
                    val otp = with(owner.binding!!) {
                        // Fields are joined in order; digits 1,2,3,4,5 with an empty sixth give
                        // "12345", length 5, which fails the check below.
                        listOf(otpDigit1.text, otpDigit2.text, otpDigit3.text, otpDigit4.text, otpDigit5.text, otpDigit6.text)
                            .joinToString("") { it.toString() }
                    }
                    if (otp.length != owner.otpLength) {
                        Toast.makeText(
                            owner.requireContext(),
                            owner.resources.getString(R.string.enter_otp_error_message),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    val cm = owner.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val network = cm.activeNetwork
                    // Both INTERNET and VALIDATED are required; null capabilities make the
                    // expression null, and null == true is false.
                    val isConnected = network != null && cm.getNetworkCapabilities(network)?.run {
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    } == true

                    if (!isConnected) {
                        Toast.makeText(owner.requireContext(), "No Internet Connection", Toast.LENGTH_SHORT).show()
                        return
                    }

                    Analytics.logEvent("verified_aadhaar_otp_button_clicked")
                    // A null googleAdId is logged as the text "null".
                    Analytics.logUserEvent(owner.requireActivity(), owner.googleAdId.toString(), "verified_aadhaar_otp_button_clicked")
                    // The dialog is shown only after both input checks pass, so a rejected OTP or
                    // offline state leaves no dialog open.
                    ErrorReporter.showProgressDialog(owner.parentFragmentManager)
                    owner.authToken?.let {
                        owner.viewModel.initiateAadhar(
                            it,
                            ConfirmAadharOTPRequest(otp)
                        )
                    }
                }
        }
    }
}
