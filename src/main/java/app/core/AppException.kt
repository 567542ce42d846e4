/*
 * Base exception that carries an optional category and details map along with its message and
 * cause.
 */
package app.core

abstract class AppException(message: String, val category: String?, val details: Map<String, Any?>?, cause: Throwable?) : Exception(message, cause)
