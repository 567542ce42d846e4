package data

import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.belvalix.R

/**
 * View binding of the DigiLocker step (layout fragment_digi_locker): the button that opens the
 * DigiLocker page.
 */
class DigiLockerBinding(val root: ConstraintLayout, val button: Button) {
    /** The button, as the click handler names it. */
    val continueButton: Button get() = button

    /** The button, as the state handler names it. */
    val actionButton: Button get() = button

    /** The root, as the state handler names it. */
    val rootLayout: ConstraintLayout get() = root

    companion object {
        fun bind(view: View): DigiLockerBinding {
            val button = ViewBindings.findChildViewById<Button>(view, R.id.digilocker_button)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.digilocker_button)
                )
            return DigiLockerBinding(view as ConstraintLayout, button)
        }
    }
}
