/*
 * Turns each backend call the app makes through ApiService, plus the single face-match call
 * through FaceMatchApi, into an ApiResult value, so callers receive either a SuccessResult or an
 * ErrorResult instead of an HTTP response or a thrown Exception. Every method follows the same
 * path: issue the request and, on a 2xx status, wrap the body in a SuccessResult, adding the
 * response headers as a map in some methods. Otherwise it reads the error body and takes its
 * responseMessage field. When that parse fails it reports an ApiException to Sentry, tagged with
 * the stored userId, and falls back to a generic message. Exceptions thrown anywhere in that path
 * land in an outer catch and become an ErrorResult holding only a message. The class keeps no
 * state beyond its two service references, and it imposes no call order of its own.
 */
package api

import android.content.Context

import app.core.ApiException
import app.core.ErrorReporter

import com.belvalix.models.AccountRequest
import com.belvalix.models.ConfirmAadhaarwithOTPRequest
import com.belvalix.models.ConfirmAadharOTPRequest
import com.belvalix.models.ConfirmPanRequest
import com.belvalix.models.ExistingAccount
import com.belvalix.models.FaceMatchRequest
import com.belvalix.models.FetchAadharRequest
import com.belvalix.models.FullRequest
import com.belvalix.models.LoanSummaryRequest
import com.belvalix.models.MobileNumberRequest
import com.belvalix.models.SelfieScoreRequest
import com.belvalix.models.SubmitDocumentOTP
import com.belvalix.models.SubmitOTPRequest
import com.belvalix.models.UpdateLocationUpdateRequest
import com.belvalix.models.UpdatePANRequest

import io.sentry.Sentry

import java.util.Base64

import org.json.JSONObject

/**
 * apiService is used by every method except faceMatch, which alone uses faceMatchApi and builds
 * its own Basic auth header instead of taking a token argument. Both are passed in by whoever
 * constructs the repository.
 */
class ApiRepository(private val apiService: ApiService, private val faceMatchApi: FaceMatchApi) {

    /**
     * Sends the UpdateLocationUpdateRequest with the token and returns the body together with the
     * response headers as a map. A null token skips the call entirely, so response stays null and
     * the else branch runs. The parse of the missing error body then fails, which means a null
     * token always costs one Sentry report and returns "Something went wrong" with a null body and
     * a null code.
     */
    suspend fun logInitialAppPermission(
        token: String?,
        updateLocationUpdateRequest: UpdateLocationUpdateRequest?
    ): ApiResult {
        return try {
            // let runs the service call only for a non-null token. The request object itself may
            // still be null and is forwarded to apiService.updateLocation without a check.
            val response = token?.let { apiService.updateLocation(it, updateLocationUpdateRequest) }
            // Both checks are needed because response is null when the token was null.
            // isSuccessful is true for status codes 200 through 299, so a 3xx or 4xx status also
            // goes to the error branch.
            if (response != null && response.isSuccessful) {
                val headers = response.headers()
                // Headers iterate as name and value pairs, so toMap keeps one value per name and a
                // later duplicate overwrites an earlier one. For example, two Set-Cookie lines,
                // a=1 and then b=2, end up as the single entry Set-Cookie to b=2. Names keep the
                // case the server sent.
                val customerHeaders = headers.toMap()
                // The !! assumes a 2xx response always carries a body. An empty one, such as a
                // 204, makes this throw, and the outer catch turns that into an ErrorResult with
                // only a message.
                SuccessResult(response.body()!!, customerHeaders)
            } else {
                // string() reads the whole error body once and closes it, so the raw text is kept
                // in this local and reused both for parsing and for the ErrorResult. With a null
                // response it stays null.
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    // The server's readable text is expected under responseMessage. A 400 with
                    // {"responseMessage":"Invalid request"} yields ErrorResult("Invalid request",
                    // that raw JSON, 400). A null body, a non-JSON body or one without that key
                    // throws instead and drops into the fallback below.
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    // The parse failure is wrapped with an endpoint label, the status code and the
                    // parser's own message, and the code is also kept in a map. The label is only
                    // text for the report; the request path itself is whatever
                    // apiService.updateLocation uses. For a null token the code reads as null.
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint: log-app-consent/initial-app-permission, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    // Reporting sits in its own try, so a failure while reading preferences or
                    // capturing the event is swallowed. It never replaces the fallback message or
                    // escapes to the outer catch.
                    try {
                        // userId is read from the private AppPrefs preferences through
                        // ErrorReporter.appContext. If no userId was ever stored, the default
                        // empty string is used, so the tag is present but empty.
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        // The scope callback applies the userId tag to this captured event only.
                        // orEmpty covers the nullable String type that getString is declared to
                        // return.
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                // The ErrorResult carries the parsed or fallback message, the raw error text and
                // the status code. For example, a 502 that returns an HTML page gives ("Something
                // went wrong", the HTML, 502) after one Sentry report.
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            // Catches whatever the call or the !! checks throw, for example a network IOException
            // from the suspended request. localizedMessage can be null, hence the "Unknown error"
            // default. No Sentry report is sent on this path, and no body or code is attached.
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }


    /**
     * Unlike the token?.let methods, this one demands both arguments with !!. A null token or a
     * null isConfirmed throws NullPointerException before any request is made, and the outer catch
     * returns it as a message-only ErrorResult without a Sentry report. Only the body is returned
     * on success, with no headers.
     */
    suspend fun confirmDigilockerRedirect(
        token: String?,
        isConfirmed: Boolean?
    ): ApiResult {
        return try {
            // Arguments are passed by name, as apiKey and isSuccessful. Because the call is
            // unconditional, response is never null below, and code() is read without safe calls.
            val response = apiService.confirmDigilockerRedirection(
                apiKey = token!!,
                isSuccessful = isConfirmed!!
            )
            if (response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/digilocker-redirect-confirmation, responseCode: ${response.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                // Here the status code is always present, because a response object always exists
                // on this branch.
                ErrorResult(errorMessage, errorBody, response.code())
            }
        } catch (e: Exception) {
            // Also receives the NullPointerException from the two !! above. If that exception has
            // no message, the caller sees "Unknown error".
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
        }

    /**
     * Sends the token and errorStep, which may be null, to apiService.reportWorkflowError and
     * returns the body plus the header map. The {errorStep} inside the report label is literal
     * text, because Kotlin templates use a dollar sign, so Sentry never shows the actual step
     * value in that message.
     */
    suspend fun reportWorkflowModuleError(
        token: String?,
        errorStep: String?
    ): ApiResult {
        return try {
            // The captured token is used inside the lambda instead of it. Once let runs, both
            // refer to the same non-null value through a smart cast.
            val response = token?.let { apiService.reportWorkflowError(token, errorStep) }
            if (response != null && response.isSuccessful) {
                val headers = response.headers()
                val customerHeaders = headers.toMap()
                SuccessResult(response.body()!!, customerHeaders)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:customer/work-flow-module-error/{errorStep}, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Forwards the UpdatePANRequest to apiService.fetchPan and returns only the body. A null token
     * follows the same skip-call, fallback-message, Sentry-report path as the other token?.let
     * methods.
     */
    suspend fun fetchPan(
        token: String?,
        updatePANRequest: UpdatePANRequest?
    ): ApiResult {
        return try {
            // A null updatePANRequest is not checked here; it is handed to the service call as is.
            val response = token?.let { apiService.fetchPan(token, updatePANRequest) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint: user-kyc/fetch-pan, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends the FullRequest to apiService.updatePersonalDetails with the token; success yields
     * only the body, not the headers.
     */
    suspend fun submitPersonalDetails(
        token: String?,
        fullRequest: FullRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.updatePersonalDetails(token, fullRequest) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/personal-details, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends the SelfieScoreRequest through apiService.submitOTP. That is a different service
     * member from the apiService.submitOtp used by submitOtp below, so the two must not be swapped
     * when editing. Only the body is returned; parse failures are labelled capture-selfie.
     */
    suspend fun captureSelfie(
        token: String?,
        selfieScoreRequest: SelfieScoreRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.submitOTP(token, selfieScoreRequest) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/capture-selfie, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Takes no token, calls apiService.submitOtp directly, and returns the body with the header
     * map. Because response can never be null here, the error path reads code() without safe
     * calls. A null request is forwarded unchecked.
     */
    suspend fun submitOtp(request: SubmitOTPRequest?): ApiResult {
        return try {
            val response = apiService.submitOtp(request)
            if (response.isSuccessful) {
                val headers = response.headers()
                val customerHeaders = headers.toMap()
               // This is the same header conversion as the other header-returning methods: one
               // value per header name, with the last occurrence winning.
               SuccessResult(response.body()!!, customerHeaders)
            } else {
                val errorBody = response.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint: auth/submit-otp, responseCode: ${response.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                // Unlike the token?.let methods, this result always includes a real status code
                // whenever the server answered.
                ErrorResult(errorMessage, errorBody, response.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends a ConfirmAadhaarwithOTPRequest through apiService.confirmAadharWithOTP. That type is
     * distinct from ConfirmAadharOTPRequest, which authenticateOkyc uses. Only the body is
     * returned.
     */
    suspend fun confirmAadhaarWithOtp(
        token: String?,
        confirmAadhaarwithOTPRequest: ConfirmAadhaarwithOTPRequest?
    ): ApiResult {
        return try {
            val response = token?.let {
                apiService.confirmAadharWithOTP(
                    token, confirmAadhaarwithOTPRequest
                )
            }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/confirm-aadhaar, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends the request, held in the parameter named confrimPanRequest, to apiService.confirmPan
     * and returns only the body. A null token or a non-JSON error both end in the generic
     * fallback.
     */
    suspend fun confirmPan(
        token: String?,
        confrimPanRequest: ConfirmPanRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.confirmPan(token, confrimPanRequest) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint: user-kyc/confirm-pan, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * A token-only call with no request object. Success returns the body without headers, unlike
     * createCustomerWorkflow just below.
     */
    suspend fun createCustomerApplication(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.createCustomerId(token) }
            if (response != null && response.isSuccessful) {
               SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint: customer/create-customer-application, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Same token-only shape as createCustomerApplication, but the success branch also hands back
     * the response headers as a name-to-value map.
     */
    suspend fun createCustomerWorkflow(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.createCustomerWorkflow(token) }
            if (response != null && response.isSuccessful) {
                val headers = response.headers()
                val customerHeaders = headers.toMap()
                // If the server repeats a header name, only its last value reaches the caller
                // through this map.
                SuccessResult(response.body()!!, customerHeaders)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:customer/create-customer-workflow, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * email!! sits inside the let, so it is checked only when the token is non-null. With a token
     * and a null email, NullPointerException goes to the outer catch and gives a message-only
     * ErrorResult with no Sentry report. With a null token, both the call and the email check are
     * skipped, and the Sentry-reported fallback is returned.
     */
    suspend fun verifyEmail(
        token: String?,
        email: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.validateEmail(token, email!!) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:customer/verify-email, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            // This catch is where a null email ends up, as described above.
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends an ExistingAccount through apiService.captureExistingUserAccountDetails and returns
     * only the body. Its parse-failure label is the same user-kyc/capture-bank-details text used
     * by captureBankDetails, so in Sentry the two reports differ by stack trace, not by message.
     */
    suspend fun captureExistingBankDetails(
        token: String?,
        existingAccount: ExistingAccount?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.captureExistingUserAccountDetails(token, existingAccount) }
            if (response != null && response.isSuccessful) {
               SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/capture-bank-details, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Passes the nullable token straight to apiService.getAuthTokenForDigioSdk with no local null
     * check, so any handling of a null token rests with that service method. Only the body is
     * returned; parse failures are labelled generate-doc-signing-otp.
     */
    suspend fun generateDocSigningOtp(
        token: String?
    ): ApiResult {
        return try {
            // Because the call is unconditional, response is non-null from here on, and the error
            // branch uses plain member calls.
            val response = apiService.getAuthTokenForDigioSdk(token)
            if (response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:loan-document/generate-doc-signing-otp, responseCode: ${response.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Like generateDocSigningOtp, this forwards the token unchecked. The response is always
     * present, and only the body is returned on success. Parse failures are labelled just "banks".
     */
    suspend fun getBanks(
        token: String?
    ): ApiResult {
        return try {
            val response = apiService.getBanks(token)
            if (response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:banks, responseCode: ${response.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Token-only fetch through apiService.fetchMetaDataDetails. The PERSONAL_DETAILS part of the
     * report label is not an argument sent from here; only the token is passed.
     */
    suspend fun getPersonalDetailsContent(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.fetchMetaDataDetails(it) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:static-content/get-data/PERSONAL_DETAILS, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Takes no token and is the only method using faceMatchApi. The auth header is rebuilt on
     * every call from the current property value, so changing that property takes effect on the
     * next call. The FaceMatchRequest may be null and is passed on unchecked.
     */
    suspend fun faceMatch(
        faceMatchRequest: FaceMatchRequest?
    ): ApiResult {
        return try {

            // Basic auth header for the face-match service; its id:secret comes from the setting
            // belvalix.faceMatchCredentials, or is the placeholder pair when that is unset
            val credentials = System.getProperty("belvalix.faceMatchCredentials", "FACE_MATCH_API_KEY:FACE_MATCH_API_SECRET")
            // Applies the standard Basic scheme. The id:secret text is turned into UTF-8 bytes,
            // Kotlin's default for toByteArray, then Base64-encoded without line breaks. For
            // example, the text user:pw becomes dXNlcjpwdw==, giving the header value "Basic
            // dXNlcjpwdw==".
            val authString = "Basic " + Base64.getEncoder().encodeToString(credentials.toByteArray())

            // The request and the header are passed in that order; response is never null
            // afterwards.
            val response = faceMatchApi.matchFaces(faceMatchRequest,authString)
            if (response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response.errorBody()?.string()
                val errorMessage = try {
                    // Errors from the face-match service go through the same responseMessage
                    // lookup. Any error body lacking that field yields the fallback text and a
                    // Sentry report labelled fmfl/v2/face-match.
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:fmfl/v2/face-match, responseCode: ${response.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response.code())
            }
        } catch (e: Exception) {
            // Catches failures from both the header building and the request itself, for example a
            // network error reaching the face-match service.
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Token-only call that returns the body plus the header map; it is one of eight methods here
     * that return headers. A null token gives the generic fallback with no code.
     */
    suspend fun getCustomerState(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.getCustomerState(it) }
            if (response != null && response.isSuccessful) {
                val headers = response.headers()
                val customerHeaders = headers.toMap()
                SuccessResult(response.body()!!, customerHeaders)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint: customer/state, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends a ConfirmAadharOTPRequest to apiService.authenticateOKYC with the token and returns
     * only the body. Parse failures are labelled user-kyc/authenticate-okyc.
     */
    suspend fun authenticateOkyc(
        token: String?,
        confirmAadharOTPRequest: ConfirmAadharOTPRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.authenticateOKYC(token, confirmAadharOTPRequest) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/authenticate-okyc, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends a FetchAadharRequest to apiService.initKyc and returns only the body. The request may
     * be null and is forwarded unchecked, while a null token skips the call.
     */
    suspend fun initKyc(
        token: String?,
        fetchAadharRequest: FetchAadharRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.initKyc(token, fetchAadharRequest) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/init-kyc, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Token-only fetch through apiService.getLoanAgreementDocument. Unlike the key fact statement
     * and sanction letter methods, it sends no LoanSummaryRequest, and it returns only the body.
     */
    suspend fun viewLoanAgreement(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.getLoanAgreementDocument(it) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:loan-document/view/LOAN_AGREEMENT, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Even this lookup through apiService.getAppVersion needs a token. With a null token no
     * request is made, and the caller receives the generic fallback after a Sentry report.
     */
    suspend fun getAppVersion(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.getAppVersion(it) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:auth/app-version, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Shares the LoanSummaryRequest type with acceptLoanOffer and viewSanctionLetter. Each of the
     * three passes the request unchanged to its own service method and returns only the body.
     */
    suspend fun viewKeyFactStatement(
        token: String?,
        request: LoanSummaryRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.getKeyFactStatement(token, request) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:loan-document/view/KEY_FACT_STATEMENT, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends the LoanSummaryRequest to apiService.acceptLoanOffer. A failure to parse the error is
     * reported under the loan-offer/acceptance label.
     */
    suspend fun acceptLoanOffer(
        token: String?,
        request: LoanSummaryRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.acceptLoanOffer(token, request) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:loan-offer/acceptance, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Token-only call through apiService.getLoanDetails. The body is returned inside SuccessResult
     * exactly as the service delivered it, without headers.
     */
    suspend fun getLoanDetails(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.getLoanDetails(it) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:loan/get-loan-details, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Calls apiService.initiatePayIn with the token alone and returns only the body. A 2xx
     * response without a body ends in the outer catch, like everywhere else here.
     */
    suspend fun initiatePayin(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.initiatePayIn(it) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:payin/initiate, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }


    /**
     * Sends the LoanSummaryRequest to apiService.getSanctionLetterDocument and returns only the
     * body. Parse failures are labelled loan-document/view/SANCTION_LETTER.
     */
    suspend fun viewSanctionLetter(
        token: String?,
        request: LoanSummaryRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.getSanctionLetterDocument(token, request) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:loan-document/view/SANCTION_LETTER, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Token-only call through apiService.moveBackFromOKYC that returns the header map together
     * with the body. Its label names the authenticate-okyc step.
     */
    suspend fun moveBackFromOkyc(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.moveBackFromOKYC(it) }
            if (response != null && response.isSuccessful) {
                val headers = response.headers()
                val customerHeaders = headers.toMap()
                SuccessResult(response.body()!!, customerHeaders)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:customer/move-back-from/authenticate-okyc, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Same shape as moveBackFromOkyc, through apiService.moveBackFromPAN, again returning body and
     * headers. Its label names the confirm-pan step.
     */
    suspend fun moveBackFromPan(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.moveBackFromPAN(it) }
            if (response != null && response.isSuccessful) {
                val headers = response.headers()
                val customerHeaders = headers.toMap()
                SuccessResult(response.body()!!, customerHeaders)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:customer/move-back-from/confirm-pan, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Sends an AccountRequest through apiService.captureAccountDetails and returns only the body.
     * This is a separate service member from the one captureExistingBankDetails uses, although
     * both report under the same label.
     */
    suspend fun captureBankDetails(
        token: String?,
        accountRequest: AccountRequest?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.captureAccountDetails(token, accountRequest) }
            if (response != null && response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/capture-bank-details, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }
    /**
     * Token-only call through apiService.refreshCaptcha that returns body and headers. Headers are
     * reduced to one value per name, exactly as in the other header-returning methods.
     */
    suspend fun refreshCaptcha(
        token: String?
    ): ApiResult {
        return try {
            val response = token?.let { apiService.refreshCaptcha(it) }
            if (response != null && response.isSuccessful) {
                val headers = response.headers()
                val customerHeaders = headers.toMap()
                SuccessResult(response.body()!!, customerHeaders)
            } else {
                val errorBody = response?.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:user-kyc/refresh-captcha, responseCode: ${response?.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response?.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"

                }
                ErrorResult(errorMessage, errorBody, response?.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Like submitOtp, takes no token and calls the service unconditionally, so response is never
     * null. Unlike submitOtp, success returns only the body, without headers. A null
     * MobileNumberRequest is forwarded unchecked.
     */
    suspend fun initiateOtp(request: MobileNumberRequest?): ApiResult {
        return try {
            val response = apiService.initiateOtp(request)
            if (response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint: auth/initiate-otp, responseCode: ${response.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                // The status code here is always the real one from the server, since no null-token
                // path exists in this method.
                ErrorResult(errorMessage, errorBody, response.code())
            }
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }

    /**
     * Forwards the nullable token and the SubmitDocumentOTP to apiService.getDocumentSignedOTP
     * without local checks, and returns only the body. Parse failures are labelled
     * loan-document/submit-doc-signing-otp.
     */
    suspend fun submitDocSigningOtp(
        token: String?,
        otp: SubmitDocumentOTP?
    ): ApiResult {
        return try {
            // The response is always present, so the error branch reads errorBody and code
            // directly.
            val response = apiService.getDocumentSignedOTP(token, otp)
            if (response.isSuccessful) {
                SuccessResult(response.body()!!)
            } else {
                val errorBody = response.errorBody()?.string()
                val errorMessage = try {
                    JSONObject(errorBody).getString("responseMessage")
                } catch (e: Exception) {
                    val parseException = ApiException(
                        "Failed to parse error response, apiEndPoint:loan-document/submit-doc-signing-otp, responseCode: ${response.code()}, cause:${e.localizedMessage}",
                        e,
                        mapOf("responseCode" to response.code())
                    )
                    try {
                        val userId = ErrorReporter.appContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("userId", "")
                        Sentry.captureException(parseException) { scope -> scope.setTag("userId", userId.orEmpty()) }
                    } catch (ignored: Exception) {
                    }
                    "Something went wrong"
                }
                ErrorResult(errorMessage, errorBody, response.code())
            }
        } catch (e: Exception) {
            // Network or body failures in the signing step end here as a message-only ErrorResult
            // with no Sentry report.
            ErrorResult(e.localizedMessage ?: "Unknown error")
        }
    }
}
