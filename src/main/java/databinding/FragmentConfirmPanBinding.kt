package databinding

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of the confirm-PAN screen (layout fragment_confirm_pan) that its code reads: the
 * confirm button, the "not my PAN" link and the four detail texts.
 */
class FragmentConfirmPanBinding(
    val root: ConstraintLayout,
    val button: Button,
    val callButton: TextView,
    val dobText: TextView,
    val genderText: TextView,
    val nameText: TextView,
    val panText: TextView
) {
    /** The confirm button, as the click listener and the state observer name it. */
    val aggregator: Button get() = button

    /** The "not my PAN" link, as the click listener and the state observer name it. */
    val options: TextView get() = callButton
}
