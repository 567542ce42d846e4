package api

/**
 * An ApiResult for a successful call. The payload and headers may be null.
 */
data class Success(
    val data: Any?,
    val headers: Map<*, *>?,
) : ApiResult()
