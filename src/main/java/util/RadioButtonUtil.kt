package util

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import com.belvalix.R

/**
 * Consent check boxes whose label ends in a link to a page.
 */
object RadioButtonUtil {

    /**
     * Shows "[text] [linkText]" on the box, with [linkText] as a link; a tap on the link passes its
     * page address to [onLinkClick]. [andText] joins further links; this label has one.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setCheckboxWithLinks(
        activity: Activity,
        checkBox: CheckBox,
        text: String,
        linkText: String,
        andText: String,
        onLinkClick: (String) -> Unit
    ) {
        val label = SpannableString("$text $linkText")
        val url = activity.getString(R.string.linked_entities_url)
        label.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onLinkClick(url)
            }
        }, text.length + 1, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        checkBox.text = label
        checkBox.movementMethod = LinkMovementMethod.getInstance()
    }
}
