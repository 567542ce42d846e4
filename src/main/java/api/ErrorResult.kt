/*
 * A failed call's result: a message, plus error body and response code when known.
 */
package api

data class ErrorResult(
    val responseMessage: String,
    val errorBody: String? = null,
    val responseCode: Int? = null,
) : ApiResult()
