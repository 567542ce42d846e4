/*
 * Receives the result of the face-liveness SDK capture on the selfie step. When a result arrives,
 * it reads the captured image path from the result JSON through Gson. It JPEG and base64 encodes
 * that image, re-encodes the card image passed in as base64, and sends both as a FaceMatchRequest
 * through the fragment's view model. It then points the face-match response at a LoanStateHandler
 * with action 0. If processing fails, or there is no result, the fragment's action button is
 * enabled again. Processing errors and SDK exceptions are reported to Sentry.
 */
package app.kyc

import ai.syvevia.faceclient.exception.DTException
import ai.syvevia.faceclient.handlers.FaceCaptureCompletionHandler
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.Observer
import data.Analytics
import app.core.BusinessException
import app.core.ErrorReporter
import com.belvalix.R
import com.belvalix.models.FaceMatchRequest
import com.belvalix.models.LivenessResponse
import com.google.gson.Gson
import app.core.AppExceptionScope
import io.sentry.Sentry
import java.util.UUID
import org.json.JSONObject

class SelfieCaptureHandler(
    private val fragment: SelfieFragment,
    private val cardBase64: String?
) : FaceCaptureCompletionHandler {
    override fun onResult(exception: DTException?, result: JSONObject?) {

        // Success is logged only when there is a result and no exception.
        if (exception == null && result != null) {
            Analytics.logEvent("syvevia_facelive_sdk_success")
            Analytics.logUserEvent(
                fragment.requireActivity(), fragment.advertisingId.toString(),
                "syvevia_facelive_sdk_success"
            )
        }
        // A result is processed even if an exception came with it. The else branch covers a null
        // result or a fragment no longer attached to its activity.
        if (result != null && fragment.activity != null) {
            try {
                // decodeFile returns null for a path it cannot read. The !! on the next line then
                // throws, and the catch below handles it.
                val bitmap1 = BitmapFactory.decodeFile(
                    Gson().fromJson(result.toString(), LivenessResponse::class.java).imageUri
                )
                val imageBase64 = SelfieFragment.encodeBitmap(bitmap1!!)
                // A cardBase64 string that is not valid base64 makes decode throw
                // IllegalArgumentException, which the catch below also handles.
                val decodedBytes =
                    Base64.decode(cardBase64, Base64.DEFAULT)
                val decodedBitmap =
                    BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                // The card is re-encoded as JPEG so that both images in the request share one
                // format.
                val cropbase64 = SelfieFragment.encodeBitmap(decodedBitmap!!)
                val selfieRequest = FaceMatchRequest()
                selfieRequest.card = cropbase64
                selfieRequest.person = imageBase64
                // A fresh random UUID is made for each capture, so every attempt gets its own
                // reference.
                val code = UUID.randomUUID().toString()
                selfieRequest.clientRefId = code
                fragment.loadingDialog.show()
                fragment.viewModel
                    .getSelfieScore(selfieRequest)
                // Old observers are removed before one is added. Without this, repeated captures
                // would stack handlers that each react to the same response.
                fragment.viewModel.initiateFaceMatchResponse
                    .removeObservers(fragment.viewLifecycleOwner)
                fragment.viewModel.initiateFaceMatchResponse
                    .observe(fragment.viewLifecycleOwner, LoanStateHandler(fragment, 0)::invoke)
            } catch (e: java.lang.Exception) {
                (fragment.binding!!.actionView as Button).isEnabled = true
                Toast.makeText(
                    fragment.activity,
                    "Error processing response",
                    Toast.LENGTH_LONG
                ).show()

                // The exception's message goes into a resource string. The original exception is
                // kept as the cause.
                val customException = BusinessException(
                    fragment.getString(R.string.internal_error, e.message),
                    fragment.getString(R.string.analytics_payload_error),
                    e
                )

                // Reporting runs in its own try, so a failure to read prefs or call Sentry cannot
                // escape the catch. uid is the stored userId, or empty if none is stored.
                try {
                    val appContext = ErrorReporter.appContext
                    val uid = appContext
                        .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                        .getString("userId", "")
                    Sentry.captureException(customException, AppExceptionScope(14, uid, customException))
                } catch (ignored: java.lang.Exception) {
                    // a failure while reporting is ignored
                }
            }
        } else {
            (fragment.binding!!.actionView as Button).isEnabled = true
            // The failure event is logged in both forms, like the success event.
            Analytics.logEvent("syvevia_facelive_sdk_fail")
            Analytics.logUserEvent(
                fragment.requireActivity(), fragment.advertisingId.toString(),
                "syvevia_facelive_sdk_fail"
            )
        }


        // The exception is handled apart from the result, so it is reported whether or not a
        // result was also processed above.
        exception?.let {
            (fragment.binding!!.actionView as Button).isEnabled = true

            Analytics.logEvent("syvevia_facelive_sdk_fail")
            Analytics.logUserEvent(
                fragment.requireActivity(), fragment.advertisingId.toString(),
                "syvevia_facelive_sdk_fail"
            )

            // The SDK's own errorMessage goes into the user-facing text.
            val customException = BusinessException(
                fragment.getString(R.string.livenesscheckfailed, it.errorMessage),
                fragment.getString(R.string.livenesscheckfailed_detail),
                it
            )
            try {
                val appContext = ErrorReporter.appContext
                val uid = appContext
                    .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    .getString("userId", "")
                Sentry.captureException(customException, AppExceptionScope(14, uid, customException))
            } catch (ignored: java.lang.Exception) {
                // a failure while reporting is ignored
            }
        }

    }
}
