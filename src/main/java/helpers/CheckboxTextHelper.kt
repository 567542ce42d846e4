package helpers

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import com.belvalix.R

/** The label of a consent checkbox that folds its long text away. */
object CheckboxTextHelper {
    /**
     * Unticked, the box shows the folded [uncheckText]; ticking it shows the whole [checkText]
     * followed by a [hideText] link that folds the label again. Each tick or untick is passed to
     * [setChecked]; a tap on the link also reaches the box, so that tap's toggle is undone through
     * [setChecked] and only the label changes.
     */
    fun setUpCheckboxText(
        activity: Activity,
        checkBox: CheckBox,
        hideText: String,
        uncheckText: String,
        checkText: String,
        setChecked: (Boolean) -> Unit
    ) {
        var linkTapped = false
        val fullText = SpannableString("$checkText $hideText").apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    linkTapped = true
                    checkBox.text = uncheckText
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(activity, R.color.brownBtn)
                }
            }, checkText.length + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        checkBox.text = uncheckText
        checkBox.movementMethod = LinkMovementMethod.getInstance()
        checkBox.setOnClickListener {
            if (linkTapped) {
                linkTapped = false
                setChecked(!checkBox.isChecked)
            } else {
                checkBox.text = if (checkBox.isChecked) fullText else uncheckText
                setChecked(checkBox.isChecked)
            }
        }
    }
}
