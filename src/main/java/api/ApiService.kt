/*
 * Declares the Retrofit endpoints for the lending app's backend: OTP login, customer workflow
 * state, KYC steps (PAN, Aadhaar, DigiLocker, selfie, bank details), loan offer acceptance, loan
 * documents and signing, repayment and pay-in, bank list, app version and workflow error reports.
 * Each method is a suspend call returning a Retrofit Response, so callers must check the HTTP
 * status and read the body themselves. Every endpoint after the two OTP calls sends the session
 * token in the xcc-auth header. Most state-changing calls return a CustomerStateResponse, so the
 * server's reply carries the customer's resulting workflow state.
 */
package api

import com.belvalix.models.AccountRequest
import com.belvalix.models.AppUpdate
import com.belvalix.models.BankResponse
import com.belvalix.models.ConfirmAadhaarwithOTPRequest
import com.belvalix.models.ConfirmAadharOTPRequest
import com.belvalix.models.ConfirmPanRequest
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.EmailValidationResponse
import com.belvalix.models.ExistingAccount
import com.belvalix.models.FetchAadharRequest
import com.belvalix.models.FullRequest
import com.belvalix.models.LoanDocumentResponse
import com.belvalix.models.LoanMetaDataResponse
import com.belvalix.models.LoanRepaymentModel
import com.belvalix.models.LoanSummaryRequest
import com.belvalix.models.MobileNumberRequest
import com.belvalix.models.MobileNumberResponse
import com.belvalix.models.PayInResponseModel
import com.belvalix.models.SelfieScoreRequest
import com.belvalix.models.SubmitDocumentOTP
import com.belvalix.models.SubmitOTPRequest
import com.belvalix.models.SubmitOTPResponse
import com.belvalix.models.UpdateLocationUpdateRequest
import com.belvalix.models.UpdatePANRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @POST("auth/initiate-otp")
    suspend fun initiateOtp(
        @Body request: MobileNumberRequest?,
    ): Response<MobileNumberResponse>

    /**
     * Returns its own SubmitOTPResponse type rather than the shared customer-state type used by
     * most other endpoints.
     */
    @POST("auth/submit-otp")
    suspend fun submitOtp(
        @Body request: SubmitOTPRequest?,
    ): Response<SubmitOTPResponse>

    /**
     * Sends no body, so the request is identified only by the xcc-auth token.
     */
    @POST("customer/move-back-from/authenticate-okyc")
    suspend fun moveBackFromOKYC(
        @Header("xcc-auth") apiKey: String,
    ): Response<CustomerStateResponse>

    @POST("customer/move-back-from/confirm-pan")
    suspend fun moveBackFromPAN(
        @Header("xcc-auth") apiKey: String,
    ): Response<CustomerStateResponse>

    @POST("customer/create-customer-workflow")
    suspend fun createCustomerWorkflow(
        @Header("xcc-auth") apiKey: String,
    ): Response<CustomerStateResponse>

    /**
     * The path names an application even though the method is named createCustomerId.
     */
    @POST("customer/create-customer-application")
    suspend fun createCustomerId(
        @Header("xcc-auth") apiKey: String,
    ): Response<CustomerStateResponse>

    @GET("customer/state")
    suspend fun getCustomerState(
        @Header("xcc-auth") apiKey: String,
    ): Response<CustomerStateResponse>

    /**
     * Posts the location update to the app-permission consent path, not to a customer path.
     */
    @POST("log-app-consent/initial-app-permission")
    suspend fun updateLocation(
        @Header("xcc-auth") apiKey: String,
        @Body request: UpdateLocationUpdateRequest?,
    ): Response<CustomerStateResponse>

    @POST("user-kyc/fetch-pan")
    suspend fun fetchPan(
        @Header("xcc-auth") apiKey: String,
        @Body request: UpdatePANRequest?,
    ): Response<CustomerStateResponse>

    @POST("user-kyc/init-kyc")
    suspend fun initKyc(
        @Header("xcc-auth") apiKey: String,
        @Body request: FetchAadharRequest?,
    ): Response<CustomerStateResponse>

    /**
     * Retrofit URL-encodes the email into the query string, so characters such as + or @ reach the
     * server intact.
     */
    @GET("customer/verify-email")
    suspend fun validateEmail(
        @Header("xcc-auth") apiKey: String,
        @Query("email") email: String,
    ): Response<EmailValidationResponse>

    @POST("user-kyc/authenticate-okyc")
    suspend fun authenticateOKYC(
        @Header("xcc-auth") apiKey: String,
        @Body request: ConfirmAadharOTPRequest?,
    ): Response<CustomerStateResponse>

    @POST("user-kyc/refresh-captcha")
    suspend fun refreshCaptcha(
        @Header("xcc-auth") apiKey: String,
    ): Response<CustomerStateResponse>

    /**
     * The Boolean is written into the query string as the text true or false.
     */
    @POST("user-kyc/digilocker-redirect-confirmation")
    suspend fun confirmDigilockerRedirection(
        @Header("xcc-auth") apiKey: String,
        @Query("isSuccessful") isSuccessful: Boolean,
    ): Response<CustomerStateResponse>

    /**
     * Shares this path with captureExistingUserAccountDetails and differs only in the body type
     * sent.
     */
    @POST("user-kyc/capture-bank-details")
    suspend fun captureAccountDetails(
        @Header("xcc-auth") apiKey: String,
        @Body request: AccountRequest?,
    ): Response<CustomerStateResponse>

    @POST("user-kyc/personal-details")
    suspend fun updatePersonalDetails(
        @Header("xcc-auth") apiKey: String,
        @Body request: FullRequest?,
    ): Response<CustomerStateResponse>

    /**
     * Named submitOTP, but posts a SelfieScoreRequest to the capture-selfie path.
     */
    @POST("user-kyc/capture-selfie")
    suspend fun submitOTP(
        @Header("xcc-auth") apiKey: String,
        @Body request: SelfieScoreRequest?,
    ): Response<CustomerStateResponse>

    @POST("loan-offer/acceptance")
    suspend fun acceptLoanOffer(
        @Header("xcc-auth") apiKey: String,
        @Body request: LoanSummaryRequest?,
    ): Response<CustomerStateResponse>

    /**
     * The PERSONAL_DETAILS segment is fixed in the path, so this call can fetch only that one
     * static content set.
     */
    @GET("static-content/get-data/PERSONAL_DETAILS")
    suspend fun fetchMetaDataDetails(
        @Header("xcc-auth") apiKey: String,
    ): Response<LoanMetaDataResponse>

    @POST("user-kyc/confirm-pan")
    suspend fun confirmPan(
        @Header("xcc-auth") apiKey: String,
        @Body request: ConfirmPanRequest?,
    ): Response<CustomerStateResponse>

    @POST("user-kyc/confirm-aadhaar")
    suspend fun confirmAadharWithOTP(
        @Header("xcc-auth") apiKey: String,
        @Body request: ConfirmAadhaarwithOTPRequest?,
    ): Response<CustomerStateResponse>

    @POST("user-kyc/capture-bank-details")
    suspend fun captureExistingUserAccountDetails(
        @Header("xcc-auth") apiKey: String,
        @Body request: ExistingAccount?,
    ): Response<CustomerStateResponse>

    @POST("loan-document/generate-doc-signing-otp")
    suspend fun getAuthTokenForDigioSdk(
        @Header("xcc-auth") apiKey: String?,
    ): Response<CustomerStateResponse>

    @POST("loan-document/view/KEY_FACT_STATEMENT")
    suspend fun getKeyFactStatement(
        @Header("xcc-auth") apiKey: String,
        @Body request: LoanSummaryRequest?,
    ): Response<LoanDocumentResponse>

    /**
     * Unlike the key fact statement and sanction letter calls, the loan agreement request sends no
     * LoanSummaryRequest body.
     */
    @POST("loan-document/view/LOAN_AGREEMENT")
    suspend fun getLoanAgreementDocument(
        @Header("xcc-auth") apiKey: String,
    ): Response<LoanDocumentResponse>

    @POST("loan-document/view/SANCTION_LETTER")
    suspend fun getSanctionLetterDocument(
        @Header("xcc-auth") apiKey: String,
        @Body request: LoanSummaryRequest?,
    ): Response<LoanDocumentResponse>

    @POST("loan-document/submit-doc-signing-otp")
    suspend fun getDocumentSignedOTP(
        @Header("xcc-auth") apiKey: String?,
        @Body request: SubmitDocumentOTP?,
    ): Response<CustomerStateResponse>

    @GET("loan/get-loan-details")
    suspend fun getLoanDetails(
        @Header("xcc-auth") apiKey: String,
    ): Response<LoanRepaymentModel>

    @POST("payin/initiate")
    suspend fun initiatePayIn(
        @Header("xcc-auth") apiKey: String,
    ): Response<PayInResponseModel>

    @GET("banks")
    suspend fun getBanks(
        @Header("xcc-auth") apiKey: String?,
    ): Response<BankResponse>

    @GET("auth/app-version")
    suspend fun getAppVersion(
        @Header("xcc-auth") apiKey: String,
    ): Response<AppUpdate>

    /**
     * Retrofit URL-encodes errorStep into the path and throws IllegalArgumentException if it is
     * null, even though the parameter type allows null.
     */
    @POST("customer/work-flow-module-error/{errorStep}")
    suspend fun reportWorkflowError(
        @Header("xcc-auth") auth: String?,
        @Path("errorStep") errorStep: String?,
    ): Response<CustomerStateResponse>
}
