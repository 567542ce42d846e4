package api;

import ai.syvevia.faceclient.model.CameraConfigResponseModel;
import ai.syvevia.faceclient.model.FLFMRequestModel;
import ai.syvevia.faceclient.model.FLFMResponseModel;
import ai.syvevia.faceclient.model.LivenessConfigRequestModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The face client's two calls: the camera configuration for a session, and the liveness check of
 * the captured image.
 */
public interface FaceApi {
    @POST("fl/v2/liveness-config")
    Call<CameraConfigResponseModel> getLivenessConfig(@Header("Authorization") String authorization, @Body LivenessConfigRequestModel request);

    @POST("fl/v2/liveness")
    Call<FLFMResponseModel> getFaceResult(@Header("Authorization") String authorization, @Body FLFMRequestModel request);
}
