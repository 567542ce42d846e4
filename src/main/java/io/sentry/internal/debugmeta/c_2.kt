package io.sentry.internal.debugmeta

import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The welcome screen's view binding: [a] the root layout, [b] the continue button (a TextView
 * styled as a button) and [c] the layout that slides in.
 */
class c_2(@JvmField val a: ConstraintLayout, @JvmField val b: TextView, @JvmField val c: LinearLayout) {
    /** The continue button, as the click handler names it. */
    val continueButton: TextView get() = b
}
