package bindings

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The technical-issue page's view binding: [root] is the root layout and [tryAgainButton] the
 * try-again button. The screen builds it with kind 7.
 */
class TechnicalIssueBinding(val kind: Int, val root: ConstraintLayout, val tryAgainButton: Button)
