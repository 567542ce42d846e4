/*
 * A successful call's result: its data, which may be null, and optional response headers.
 */
package api

data class SuccessResult(
    val data: Any?,
    val headers: Map<String, String>? = null,
) : ApiResult()
