package databinding

import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView

/**
 * The views of the disbursal status page (layout activity_final_disbursal) that switch between
 * the processing and the approved state.
 */
class ActivityFinalDisbursalBinding {
    lateinit var statusImage: ImageView
    lateinit var approvedAnimation: LottieAnimationView
    lateinit var processAnimation: LottieAnimationView
    lateinit var messageText: TextView
}
