package app.span

import android.text.style.ClickableSpan
import android.view.View
import app.ui.callbacks.LoanAggrementObserver
import links.ClickTarget

/**
 * Private so that target can only be a LoanAggrementObserver or a ClickTarget, via the two public
 * constructors.
 */
class TermsSpan private constructor(private val target: Any) : ClickableSpan() {
    constructor(observer: LoanAggrementObserver) : this(observer as Any)
    constructor(target: ClickTarget) : this(target as Any)

    override fun onClick(widget: View) {
        when (target) {
            is LoanAggrementObserver -> target.invoke("https://your-terms-url.com")
            is ClickTarget -> target.javaClass
        }
    }
}
