package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.belvalix.R

/**
 * The views of the PAN entry screen (layout fragment_pan_verification): the PAN field, the
 * consent box and the submit button.
 */
class FragmentPanVerificationBinding(
    val root: LinearLayout,
    val inputField: EditText,
    val consentCheckBox: CheckBox,
    val submitButton: Button
) {
    /** The PAN field, as the text watcher names it. */
    val editText: EditText get() = inputField

    /** The submit button, as the state handler names it. */
    val button: Button get() = submitButton

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPanVerificationBinding {
            val view = inflater.inflate(R.layout.fragment_pan_verification, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        fun bind(view: View): FragmentPanVerificationBinding =
            FragmentPanVerificationBinding(
                view as LinearLayout,
                view.findViewById(R.id.panInput),
                view.findViewById(R.id.panConsentCheckBox),
                view.findViewById(R.id.panSubmitButton)
            )
    }
}
