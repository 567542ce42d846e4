package app.core

import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.SentryLevel

/**
 * The Sentry scope callback used when an AppException is captured. kind selects the task (14),
 * userId is the stored user id and exception the exception being reported.
 */
class AppExceptionScope : ScopeCallback {

    // kind selects which task this instance performs
    val kind: Int
    val userId: Any?
    val exception: Any?

    constructor(kind: Int, userId: Any?, exception: Any?) {
        this.kind = kind
        this.userId = userId
        this.exception = exception
    }


    override fun run(scope : IScope) {

        when (kind) {
            else -> {
                // Marks the event as a caught exception and copies the category and details. The
                // level is WARNING only for BusinessException and ERROR for anything else.
                val exception = this.exception as AppException
                val userId = this.userId as String?
                if (userId != null) {
                    scope.setUser(io.sentry.protocol.User().apply { this.id = userId })
                }
                scope.setTag("exception_type", "caught_exception")
                val category = exception.category
                if (category != null) {
                    scope.setTag("context",  category )
                }
                // Dump properties (if any).

                val details = exception.details
                if (details != null) {
                    for ((key, value) in details) {
                        scope.setExtra(key as String, value.toString())
                    }
                }

                // Set level.
                scope.setLevel(
                    when (exception) {
                        is ApiException -> SentryLevel.ERROR
                        is BusinessException -> SentryLevel.WARNING
                        else -> SentryLevel.ERROR
                    }
                )
            }
        }
    }

}
