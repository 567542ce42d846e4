package api

/**
 * An ApiResult for a failed call. The body and status code may be absent.
 */
data class Error(
    val responseMessage: String,
    val errorBody: String?,
    val responseCode: Int?,
) : ApiResult()
