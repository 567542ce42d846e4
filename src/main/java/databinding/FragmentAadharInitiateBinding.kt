/*
 * Binds the Aadhaar number and captcha layout. inflate creates the view and passes it to bind,
 * which looks up the six child views by id and wraps them together with the root, which must be a
 * LinearLayout or the cast in bind throws ClassCastException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvalix.R

/**
 * The views of the Aadhaar number and captcha screen (layout fragment_aadhar_initiate).
 */
class FragmentAadharInitiateBinding(
    val root: LinearLayout,
    val aadhaarInput: EditText,
    val captchaImage: ImageView,
    val refreshCaptchaImage: ImageView,
    val captchaInput: EditText,
    val termsCheckBox: CheckBox,
    val button: Button
) {
    /** The Aadhaar number field, as the fragment names it. */
    val editText1: EditText get() = aadhaarInput

    /** The captcha field, as the fragment names it. */
    val editText2: EditText get() = captchaInput

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAadharInitiateBinding {
            // Inflating with attachToParent false still applies the parent's layout params to the
            // new root; the addView below then attaches it exactly once.
            val view = inflater.inflate(R.layout.fragment_aadhar_initiate, parent, false)
            // With a null parent, the view is never attached, whatever attachToParent says.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The send-OTP button fills the button field.
         */
        fun bind(view: View): FragmentAadharInitiateBinding =
            FragmentAadharInitiateBinding(
                view as LinearLayout,
                view.findViewById(R.id.aadhaarInput),
                view.findViewById(R.id.captchaImage),
                view.findViewById(R.id.refreshCaptchaImage),
                view.findViewById(R.id.captchaInput),
                view.findViewById(R.id.termsCheckBox),
                view.findViewById(R.id.sendOtpButton)
            )
    }
}
