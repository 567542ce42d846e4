/*
 * Wraps a business-logic failure and records the failed operation name in its details.
 */
package app.core

class BusinessException(message: String, operation: String, cause: Exception?) : AppException(message, "Business Logic", mapOf("operation" to operation), cause)
