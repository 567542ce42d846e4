/*
 * Builds a MutableScope whose registry work runs under IdRegistry.lock, passing a kind-0
 * SwitchLambda, which returns Unit for any argument.
 */
package app.collections

class ObservationScope(
    id: Int,
    parent: PersistentIntSet,
) : MutableScope(
    id,
    parent,
    null,
    synchronized(IdRegistry.lock) {
        SwitchLambda(0, IdRegistry.observers)
    },
) {
    override fun releasePinned() {
        synchronized(IdRegistry.lock) {
            val d = pinnedId
            // Resetting to -1 makes a repeated call release nothing.
            if (d >= 0) {
                IdRegistry.release(d)
                pinnedId = -1
            }
        }
    }

    override fun advance() {
        IdRegistry.advance(Callbacks.DEFAULT)
    }

    override fun createReadOnly(function: Function1<Any?, Any?>): Scope {
        // Kind 1 creates a ReadOnlyScope with a fresh id; kind 2 wraps it so that scope's id is
        // also added to IdRegistry.openIds.
        val create = SwitchLambda(1, function)
        return IdRegistry.advance(SwitchLambda(2, create)) as Scope
    }
}
