/*
 * Wraps an API failure as an AppException in the "API" category.
 */
package app.core

class ApiException(message: String, cause: Exception?, details: Map<String, Any?>? = null) : AppException(message, "API", details, cause)
