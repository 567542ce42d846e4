package app.core

import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.SentryLevel
import io.sentry.protocol.User

/**
 * The scope of a message sent by app.core.ErrorReporter.captureMessage: the stored user, the
 * context as a tag, the level, and each detail as an extra.
 */
class MessageScope(
    private val userId: String?,
    private val context: String,
    private val level: SentryLevel,
    private val details: Map<String, Any?>?,
) : ScopeCallback {
    override fun run(scope: IScope) {
        if (userId != null) {
            scope.user = User().apply { id = userId }
        }
        scope.setTag("context", context)
        scope.level = level
        details?.forEach { (key, value) -> scope.setExtra(key, value.toString()) }
    }
}
