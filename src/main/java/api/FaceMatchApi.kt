/*
 * Declares the Retrofit face-match call, which uses a caller-supplied Authorization header instead
 * of the xcc-auth token used by ApiService.
 */
package api

import com.belvalix.models.FaceMatchRequest
import com.belvalix.models.FaceVerificationResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface FaceMatchApi {
    @POST("fmfl/v2/face-match")
    suspend fun matchFaces(
        @Body request: FaceMatchRequest?,
        @Header("Authorization") token: String,
    ): Response<FaceVerificationResponse>
}
