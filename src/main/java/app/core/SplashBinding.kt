package app.core

import ai.syvevia.faceclient.model.CameraConfigResponseModel
import ai.syvevia.faceclient.ui.DTFaceActivity

/**
 * One class for several small app roles, told apart by kind; target is what the role works on.
 * Kind 10: the face capture screen (a DTFaceActivity) waiting for its camera configuration.
 */
class SplashBinding(@JvmField val kind: Int, @JvmField val target: Any?) {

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
}
