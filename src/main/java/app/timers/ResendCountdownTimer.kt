/*
 * Counts down in one-second ticks for one of four targets chosen by kind. Each tick updates a text
 * view. When the count ends, the timer fires a face-detection callback, or it re-enables a resend
 * button and shows "00:00 sec". The constructor fixes both target and duration: 3 seconds for a
 * FaceDetectionController (kind 0), 90 seconds for an AadhaarOtpFragment (kind 1), and 30 seconds
 * for an activity, whose kind the caller passes. Counting begins only when start() is called.
 */
package app.timers

import ai.syvevia.faceclient.handlers.FaceDetectionCallback
import android.os.CountDownTimer
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.kyc.AadhaarOtpFragment
import com.belvalix.R
import com.belvalix.ui.LoanAggrementActivity
import com.belvalix.ui.OTPActivity

class ResendCountdownTimer : CountDownTimer {
    private var target: Any
    private var kind: Int = 0
    /**
     * A type of 2 requires a LoanAggrementActivity, and any value other than 0, 1 or 2 requires an
     * OTPActivity; 0 or 1 make the callbacks' casts throw ClassCastException.
     */
    constructor(activity: AppCompatActivity, type: Int) : super(30000, 1000) {
        this.kind = type
        this.target = activity
    }

    constructor(fragment: AadhaarOtpFragment) : super(90000, 1000) {
        this.kind = 1
        this.target = fragment
    }

    constructor(controller: FaceDetectionController) : super(3000, 1000) {
        this.kind = 0
        this.target = controller
    }

    override fun onFinish() {
        when (this.kind) {
            0 -> {
                ((target as FaceDetectionController).callback as FaceDetectionCallback?)?.onFaceDetected()
            }
            1 -> {
                val fragment = (target as AadhaarOtpFragment)
                fragment.binding!!.main.isEnabled = true
                fragment.binding!!.resendBtn.text = "00:00 sec"
            }
            2 -> {
                val activity = (target as LoanAggrementActivity)
                (activity.binding.resendOtpBtn as TextView).isEnabled = true
                (activity.binding.otpTimerTxt as TextView).text = "00:00 sec"
            }
            else -> {
                val activity = (target as OTPActivity)
                activity.binding.resendOtpBtn.isEnabled = true
                activity.binding.otpTimerTxt.text = "00:00 sec"
            }
        }

    }

    override fun onTick(millisUntilFinished: Long) {
        when (this.kind) {
            0 -> {
                val seconds = millisUntilFinished / 1000
                val controller = (target as FaceDetectionController)
                // Adding one turns the truncated seconds into a count that starts at the whole
                // remaining second, e.g. 2400 ms left gives 2 and shows "3".
                controller.timerText.text = (seconds + 1).toString()
                try {
                    val scaleIn = AnimationUtils.loadAnimation(controller.context, R.anim.scale_in)
                    controller.timerText.startAnimation(scaleIn)
                } catch (e: Exception) {
                }
            }
            1 -> {
                val fragment = (target as AadhaarOtpFragment)
                val seconds = millisUntilFinished / 1000
                // Splits the seconds into minutes and seconds, e.g. 75000 ms left gives 75 and
                // shows "01:15 sec".
                fragment.binding!!.resendBtn.text = "%02d:%02d sec".format(seconds / 60, seconds % 60)
            }
            2 -> {
                val binding = (target as LoanAggrementActivity).binding
                (binding.otpTimerTxt as TextView).text = "00:%02d sec".format(millisUntilFinished / 1000)
            }
            else -> {
                val activity = (target as OTPActivity)
                activity.binding.otpTimerTxt.text = "00:%02d sec".format(millisUntilFinished / 1000)
            }
        }
    }
}
