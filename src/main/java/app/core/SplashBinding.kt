package app.core

import ai.syvevia.faceclient.model.CameraConfigResponseModel
import ai.syvevia.faceclient.ui.DTFaceActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.location.LocationTracker
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * One class for several small app roles, told apart by kind; target is what the role works on.
 * Kind 10: the face capture screen (a DTFaceActivity) waiting for its camera configuration.
 * Kind 0: the location updates of a LocationTracker (target).
 * Kind 13: the splash screen's view binding; target is its root layout.
 */
class SplashBinding(@JvmField val kind: Int, @JvmField val target: Any?) : LocationCallback() {

    /** Kind 0: each update's newest fix goes to the tracker's listener. */
    override fun onLocationResult(result: LocationResult) {
        result.lastLocation?.let { (target as LocationTracker).listener(it) }
    }

    /**
     * Starts the capture with the server's configuration, or with the defaults when there is no
     * usable reply.
     */
    fun onLivenessConfig(model: CameraConfigResponseModel?) {
        val activity = target as DTFaceActivity
        activity.livenessConfig = try {
            if (model != null) activity.getLivenessConfigModel(model) else activity.getDefaultLivenessConfig()
        } catch (e: NumberFormatException) {
            activity.getDefaultLivenessConfig()
        }
        activity.startFaceCapture()
    }

    /** Kind 13: the splash layout's root view. */
    val root: ConstraintLayout
        get() = target as ConstraintLayout
}
