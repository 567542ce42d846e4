/*
 * Handles taps on the OTP screen, where action picks the behaviour: 0 resends the code, 1 verifies
 * the typed digits, and any other value finishes the activity. Resend and verify both check for a
 * usable connection, log an analytics event and then call the activity's view model. Only resend
 * subscribes here, attaching an OtpResponseHandler with action 1 to resendOtpResponse; verify just
 * sends the request. Verify turns the verify button off before its checks and turns it back on
 * when a check fails.
 */
package app.ui.callbacks

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import com.belvalix.R
import com.belvalix.models.DeviceDetails
import com.belvalix.models.MobileNumberRequest
import com.belvalix.models.SubmitOTPRequest
import com.belvalix.ui.OTPActivity
import com.google.gson.Gson
import data.Analytics
import app.kyc.ObserverAdapter

class OtpClickListener(private val activity: OTPActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // ReSend button
                activity.startResendTimer()
                val mobileNumber = activity.mobileNumber
                // The country code is fixed, so only the stored mobile number changes between
                // resends.
                val resendRequest = MobileNumberRequest(mobileNumber, "+91")
                // The device counts as online only if there is an active network that reports
                // internet capability and has been validated by the system, so a network that has
                // not passed validation is treated as offline.
                val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
                val isConnected = capabilities != null &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

                if (isConnected) {
                    Analytics.logEvent("resend_otp_button_clicked")
                    Analytics.logUserEvent(activity, activity.advertisingId.toString(), "resend_otp_button_clicked")
                    activity.viewModel.resendOTP(resendRequest)
                    // Clearing old observers first stops each tap from adding another one; without
                    // this, one response would show "OTP ReSent!" once for every earlier tap.
                    activity.viewModel.resendOtpResponse.removeObservers(activity)
                    activity.viewModel.resendOtpResponse.observe(activity, ObserverAdapter(
                        24,
                        OtpResponseHandler(activity, 1)
                    ))
                } else {
                    activity.showMessage("No Internet Connection!")
                }
            }
            1 -> {
                // Verify button
                val otpText = with(activity.binding) {
                    // The four boxes are joined in order, and empty boxes add nothing, so boxes
                    // holding "1", "2", "" and "4" give "124". That fails the length check when
                    // otpLength is 4.
                    otpInput1.text.toString() + otpInput2.text.toString() + otpInput3.text.toString() + otpInput4.text.toString()
                }
                if (otpText.length == activity.otpLength) {
                    // The button stays off after a successful send; the failure branches below
                    // turn it back on, and so does the retry action of the error dialog in
                    // OtpResponseHandler.
                    activity.binding.verifyButton.isEnabled = false
                    val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = connectivityManager.activeNetwork
                    val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
                    val isConnected = capabilities != null &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

                    if (isConnected) {
                        val fbevent = "OTP Verified"
                        Analytics.logEvent(fbevent)
                        Analytics.logUserEvent(activity, activity.advertisingId.toString(), fbevent)
                        val gson = Gson()
                        val packageManager: PackageManager = activity.packageManager
                        val packageInfo = packageManager.getPackageInfo(activity.packageName, 0)
                        val versionName = packageInfo.versionName

                        var deviceDetail: DeviceDetails = DeviceDetails(
                            manufacturer = Build.MANUFACTURER,
                            brand = Build.BRAND,
                            model = Build.MODEL,
                            sdkVersion = Build.VERSION.SDK_INT.toString(),
                            osVersion = Build.VERSION.RELEASE,
                            app_version = versionName!!
                        )

                        // The device details travel as a JSON string inside SubmitOTPRequest, not
                        // as nested fields of the request.
                        val deviceDetailsJson = gson.toJson(deviceDetail)
                        activity.viewModel.sendOTP(SubmitOTPRequest(activity.mobileNumber, "+91", otpText, deviceDetailsJson))
                    } else {
                        activity.binding.verifyButton.isEnabled = true
                        activity.showMessage(activity.resources.getString(R.string.no_internet_connection_message))
                    }
                } else {
                    activity.binding.verifyButton.isEnabled = true
                    activity.showMessage("Please enter complete OTP")
                }
            }
            else -> {
                // Close button
                activity.finish()
            }
        }
    }
}
