package data

import ai.syvevia.faceclient.model.CameraConfigResponseModel
import app.core.SplashBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The face client's camera-configuration reply: the body of a successful reply, or null when the
 * call failed or was refused, goes to the SplashBinding that waits for it.
 */
class TaggedCallback(@JvmField val kind: Int, @JvmField val target: Any?) : Callback<CameraConfigResponseModel> {

    override fun onResponse(call: Call<CameraConfigResponseModel>, response: Response<CameraConfigResponseModel>) {
        (target as SplashBinding).onLivenessConfig(if (response.isSuccessful) response.body() else null)
    }

    override fun onFailure(call: Call<CameraConfigResponseModel>, t: Throwable) {
        (target as SplashBinding).onLivenessConfig(null)
    }
}
