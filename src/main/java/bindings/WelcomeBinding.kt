package bindings

import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The welcome screen's view binding: [root] the root layout, [continueButton] the continue button
 * (a TextView styled as a button) and [slideInLayout] the layout that slides in.
 */
class WelcomeBinding(@JvmField val root: ConstraintLayout, @JvmField val continueButton: TextView, @JvmField val slideInLayout: LinearLayout)
