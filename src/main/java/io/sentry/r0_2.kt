package io.sentry

import app.core.ApiException
import app.core.AppException
import app.core.BusinessException

/**
 * The Sentry scope callback used when an AppException is captured. d selects the task (14), e is
 * the stored user id and i the exception being reported.
 */
class r0_2 : ScopeCallback {

    // d selects which task this instance performs
    val d: Int
    val e: Any?
    val i: Any?

    constructor(d: Int, e: Any?, i: Any?) {
        this.d = d
        this.e = e
        this.i = i
    }


    override fun run(scope : IScope) {

        when (d) {
            else -> {
                // Marks the event as a caught exception and copies the category and details. The
                // level is WARNING only for BusinessException and ERROR for anything else.
                val exception = i as AppException
                val userId = e as String?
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
