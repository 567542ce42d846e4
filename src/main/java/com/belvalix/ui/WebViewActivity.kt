/*
 * Shows a web page in a full-screen WebView under a title bar, taking the URL and title from the
 * launching intent's "web_url" and "header" extras. onCreate inflates and checks the layout,
 * builds the binding, configures the WebView and loads the page. Both the system back press and
 * the layout's back handler step back through WebView history before leaving the activity. A
 * LoadingDialog is created in onCreate and dismissed in onDestroy.
 */
package com.belvalix.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.callbacks.KycWebViewClient
import dialogs.LoadingDialog
import androidx.viewbinding.ViewBindings as ViewLookup
import databinding.ActivityWebViewBinding

class WebViewActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other member reads it; every later method goes through it to
     * reach the WebView.
     */
    lateinit var binding: ActivityWebViewBinding
    var advertisingId: String? = null
    lateinit var loadingDialog: LoadingDialog
    @SuppressLint("SetJavaScriptEnabled", "SetAllowContentAccess", "SetAllowFileAccess")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558456, null, false)
        // Bind the inflated layout, failing with the id of the first missing child view
        binding = run {
            // missingId is advanced just before each lookup, so the exception names the first
            // child not found. The image and linear layout are only checked for presence and are
            // not stored in the binding.
            var missingId = 2131361894
            if (ViewLookup.findChildViewById(view, 2131361894) as ImageView? != null) {
                missingId = 2131362147
                if (ViewLookup.findChildViewById(view, 2131362147) as LinearLayout? != null) {
                    missingId = 2131362726
                    val titleView = ViewLookup.findChildViewById(view, 2131362726) as TextView?
                    if (titleView != null) {
                        missingId = 2131362880
                        val webView = ViewLookup.findChildViewById(view, 2131362880) as WebView?
                        if (webView != null) {
                            return@run ActivityWebViewBinding(view as ConstraintLayout, titleView, webView)
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        setContentView(view as ConstraintLayout)


        val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        // Falls back to an empty string when nothing is stored under the key.
        advertisingId = sharedPref.getString("google_advertising_id", "")

        loadingDialog = LoadingDialog(this)

        val webView: WebView = binding.webView
        webView.webViewClient = WebViewClient()

        binding.webView.settings.apply {
            javaScriptEnabled = false         // 🔒 No JS
            allowFileAccess = false           // 🔒 No file access
            allowContentAccess = false        // 🔒 No content URI access
            domStorageEnabled = false         // 🔒 No localStorage or sessionStorage
            useWideViewPort = true
        }

        // Replaces the plain WebViewClient assigned above, so page navigation callbacks go to
        // KycWebViewClient.
        binding.webView.webViewClient = KycWebViewClient(this)

        // Get data from intent
        val url = intent.getStringExtra("web_url")
        webView.settings.javaScriptEnabled = true

        // With no "web_url" extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            binding.webView.loadUrl(url)
        }

        val header = intent.getStringExtra("header")
        // Without a "header" extra the title view keeps whatever text the layout gave it.
        if(header != null) {
            binding.titleView.text = header
        }
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            // If the WebView has a history, navigate back within the WebView
            binding.webView.goBack()
        } else {
            // If no history, perform the default back action
            super.onBackPressed()
        }
    }

    /**
     * Takes the single View parameter that an XML onClick handler needs. It mirrors onBackPressed
     * but calls the superclass directly when there is no history.
     */
    fun onClickBack(view: View){
        if (binding.webView.canGoBack()) {
            // If the WebView has a history, navigate back within the WebView
            binding.webView.goBack()
        } else {
            // If no history, perform the default back action
            super.onBackPressed()
        }
    }

    override fun onDestroy(){
        super.onDestroy()
        // Dismisses the dialog so it does not outlive the activity's window.
        loadingDialog.dismiss()
    }
}
