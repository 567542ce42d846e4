package app.core

import io.sentry.IScope
import io.sentry.ScopeCallback

/**
 * The Sentry scope of a crash report: tags it with the user's id, as the API error reports do.
 * kind 7 is the only kind the app builds.
 */
class CrashScope(private val userId: String?, private val kind: Int) : ScopeCallback {

    override fun run(scope: IScope) {
        // An empty user id is sent if none is stored.
        scope.setTag("userId", userId.orEmpty())
    }
}
