package app.span

import android.text.style.ClickableSpan
import android.view.View

/**
 * Private so that target can only be the click action given to the public constructor.
 */
class TermsSpan private constructor(private val target: Any) : ClickableSpan() {
    constructor(action: () -> Unit) : this(action as Any)

    override fun onClick(widget: View) {
        when (target) {
            is Function0<*> -> target.invoke()
        }
    }
}
