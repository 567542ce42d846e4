package databinding

import android.webkit.WebView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * View binding of the in-app web page (layout activity_web_view): its title and the web view.
 */
class ActivityWebViewBinding(
    val root: ConstraintLayout,
    val titleView: TextView,
    val webView: WebView
)
