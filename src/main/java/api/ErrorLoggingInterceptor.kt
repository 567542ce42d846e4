/*
 * Runs as an OkHttp interceptor on every request. It sets a JSON content type and a fresh random
 * request-id header before forwarding the call. Responses that are not successful are returned
 * unchanged, after up to 1024 bytes of the error body, the status and the URL are sent to
 * ErrorReporter. Exceptions from the call are wrapped in ApiException and sent to Sentry, tagged
 * with the stored userId, and then the original exception is rethrown.
 */
package api

import android.content.Context
import app.core.ApiException
import app.core.ErrorReporter
import io.sentry.Sentry
import io.sentry.protocol.User
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

class ErrorLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var request = originalRequest.newBuilder()
        // A new UUID for each call appears both in the request-id header and in every report, so
        // one failing request can be matched across logs.
        val requestId = UUID.randomUUID().toString()
        request =
            request
                .header("Content-Type", "application/json")
                .header("request-id", requestId)
        val newRequest = request.method(originalRequest.method, originalRequest.body).build()
        val requestUrl = newRequest.url.encodedPath

        return try {
            val response = chain.proceed(newRequest)

            if (!response.isSuccessful) {
                val errorBody =
                    try {
                        // peekBody copies at most 1024 bytes without consuming the stream, so the
                        // caller can still read the full error body.
                        response.peekBody(1024).string()
                    } catch (e: Exception) {
                        response.close()
                        // The rethrown exception is caught by the outer catch below, so a body
                        // read failure is also reported as a network error and then propagated.
                        throw e
                    }
                val errorCode = response.code
                val message = "API Error: $errorCode ${response.message} - $requestUrl [Request ID: $requestId]"

                val context =
                    mapOf(
                        "api_endpoint" to requestUrl,
                        "http_method" to newRequest.method,
                        "request_id" to requestId,
                        "http_status" to errorCode.toString(),
                        "error_body" to errorBody,
                        "request_url" to newRequest.url.toString(),
                    )

                ErrorReporter.captureMessage(
                    message = message,
                    context = requestUrl,
                    details = context,
                )
            }

            response
        } catch (e: Exception) {
            val message = "Network error: ${e.localizedMessage} [Request ID: $requestId]"

            val extrasMap =
                mapOf(
                    "Request ID" to requestId,
                    "api_endpoint" to requestUrl,
                    "http_method" to newRequest.method,
                    "error_type" to "network_error",
                )

            val exception = ApiException(message, e, extrasMap)
            // Failures while reporting are swallowed so that the caller always receives the
            // original exception.
            try {
                val prefs = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                val userId = prefs.getString("userId", "")
                Sentry.captureException(exception) { scope ->
                    scope.user = User().apply { id = userId }
                }
            } catch (e: Exception) {
                // Failures while reporting are ignored
            }
            // Rethrows the original exception, not the ApiException wrapper, so callers see
            // OkHttp's own error type.
            throw e
        }
    }
}
