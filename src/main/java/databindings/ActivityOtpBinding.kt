package databindings

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvalix.R

/**
 * The views of the OTP screen (layout activity_otp_verification): the four code boxes, the resend
 * link with its countdown, the continue button and the back arrow.
 */
class ActivityOtpBinding(
    val root: ConstraintLayout,
    val toolbar: ImageView,
    val tvEditNumber: TextView,
    val etOtp1: EditText,
    val etOtp2: EditText,
    val etOtp3: EditText,
    val etOtp4: EditText,
    val tvOtpTimer: TextView,
    val tvResendCode: TextView,
    val tvContinue: Button
) {
    /** The code boxes and the continue button, as the click handler names them. */
    val otpInput1: EditText get() = etOtp1
    val otpInput2: EditText get() = etOtp2
    val otpInput3: EditText get() = etOtp3
    val otpInput4: EditText get() = etOtp4
    val verifyButton: Button get() = tvContinue

    /** The resend link and its countdown text, as the resend timer names them. */
    val resendOtpBtn: TextView get() = tvResendCode
    val otpTimerTxt: TextView get() = tvOtpTimer

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityOtpBinding {
            val view = inflater.inflate(R.layout.activity_otp_verification, null, false) as ConstraintLayout
            return ActivityOtpBinding(
                view,
                view.findViewById(R.id.toolbar),
                view.findViewById(R.id.tvEditNumber),
                view.findViewById(R.id.etOtp1),
                view.findViewById(R.id.etOtp2),
                view.findViewById(R.id.etOtp3),
                view.findViewById(R.id.etOtp4),
                view.findViewById(R.id.tvOtpTimer),
                view.findViewById(R.id.tvResendCode),
                view.findViewById(R.id.tvContinue)
            )
        }
    }
}
