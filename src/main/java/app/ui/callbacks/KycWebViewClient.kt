/*
 * Drives the KYC web flow inside a WebViewActivity: page start and finish show and hide the
 * activity's loading dialog, and each navigation is checked for a URL containing the KYC
 * completion path. On that URL the status query parameter picks the outcome. A success logs
 * analytics events, hands the URI to an ACTION_VIEW intent and finishes the activity. A cancel
 * logs a failure event, shows a toast and finishes, and any other status just shows the toast and
 * finishes.
 */
package app.ui.callbacks

import data.Analytics
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.belvalix.ui.WebViewActivity

class KycWebViewClient(private val activity: WebViewActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The dialog is only touched while the activity is neither finishing nor destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.loadingDialog.showLoading()
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.loadingDialog.hideLoading()
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A null request turns into the string "null", which never contains the path, so the
        // method falls through to return false.
        val requestUrl = request?.url.toString()
        if (requestUrl.contains("/successfull_digilocker_kyc")) {
            val uri = Uri.parse(requestUrl)
            val status = uri.getQueryParameter("status")
            if (status == "success") {
                Analytics.logEvent("digilocker_kyc_success")
                Analytics.logUserEvent(
                    activity, activity.advertisingId.toString(), "digilocker_kyc_success"
                )
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                activity.finish()
                return true
            } else if (status == "cancel") {
                Analytics.logEvent("digilocker_kyc_fail")
                Analytics.logUserEvent(
                    activity, activity.advertisingId.toString(), "digilocker_kyc_fail"
                )
                Toast.makeText(activity, "KYC Cancelled", Toast.LENGTH_SHORT).show()
                activity.finish()
            } else {
                Toast.makeText(activity, "KYC Cancelled", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
        // False lets the WebView load the URL itself; only the success branch returns true.
        return false
    }
}
