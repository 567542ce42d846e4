package app.core

/**
 * Wraps a result posted to LiveData so that it is acted on once: LiveData hands its last value to
 * every new observer, and getContentIfNotHandled gives the content only the first time.
 */
class ResultEvent<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
