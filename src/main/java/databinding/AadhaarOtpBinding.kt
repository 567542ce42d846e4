package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvalix.R

/**
 * The views of the Aadhaar OTP screen (layout fragment_aadhaar_otp_validation): six one-digit
 * fields, the message, the resend countdown and link, and the verify button.
 */
class AadhaarOtpBinding(
    val root: ConstraintLayout,
    val otpMessageText: TextView,
    val otpDigit1: EditText,
    val otpDigit2: EditText,
    val otpDigit3: EditText,
    val otpDigit4: EditText,
    val otpDigit5: EditText,
    val otpDigit6: EditText,
    val otpTimerText: TextView,
    val resendOtpButton: TextView,
    val verifyOtpButton: Button
) {
    /** The resend link, as the countdown names it when it enables it again. */
    val main: TextView get() = resendOtpButton

    /** The countdown text, as the countdown names it. */
    val resendBtn: TextView get() = otpTimerText

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AadhaarOtpBinding {
            val view = inflater.inflate(R.layout.fragment_aadhaar_otp_validation, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        fun bind(view: View): AadhaarOtpBinding =
            AadhaarOtpBinding(
                view as ConstraintLayout,
                view.findViewById(R.id.otpMessageText),
                view.findViewById(R.id.otpDigit1),
                view.findViewById(R.id.otpDigit2),
                view.findViewById(R.id.otpDigit3),
                view.findViewById(R.id.otpDigit4),
                view.findViewById(R.id.otpDigit5),
                view.findViewById(R.id.otpDigit6),
                view.findViewById(R.id.otpTimerText),
                view.findViewById(R.id.resendOtpButton),
                view.findViewById(R.id.verifyOtpButton)
            )
    }
}
