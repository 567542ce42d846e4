package com.belvalix.ui

import android.app.Activity
import android.content.Intent

/**
 * Opens pages inside the app.
 */
object Cmn {

    /** Shows [url] in the app's web page screen; a null address (a consumed one) opens nothing. */
    fun openWebView(activity: Activity, url: String?) {
        if (url == null) return
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("web_url", url))
    }
}
