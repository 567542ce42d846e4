/*
 * Binds one registry key's callback and contract to a lifecycle. On start it registers the pair
 * and delivers any result that arrived while it was absent. On stop it drops the callback, and on
 * destroy it unregisters the key.
 */
package activity.result

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.result.ActivityResultContract
import compat.CompatUtils

class ActivityResultLifecycleObserver<O>(
    private val registry: ActivityResultRegistry,
    private val key: String,
    private val callback: ActivityResultCallback<O>,
    private val contract: ActivityResultContract<*, O>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (Lifecycle.Event.ON_START == event) {
            registry.keyToCallback.put(key, CallbackAndContract(contract, callback))
            // Already parsed results are delivered first and removed, so each one fires only once.
            if (registry.parsedPendingResults.containsKey(key)) {
                @Suppress("UNCHECKED_CAST")
                val parsedResult = registry.parsedPendingResults[key] as O
                registry.parsedPendingResults.remove(key)
                callback.onActivityResult(parsedResult)
            }
            // A raw ActivityResult still held in pendingResults is parsed through the contract
            // before delivery. It is removed first, so a later ON_START cannot deliver it again.
            val bundle = CompatUtils.readParcelable(key, registry.pendingResults) as ActivityResult?
            if (bundle != null) {
                registry.pendingResults.remove(key)
                callback.onActivityResult(contract.parseResult(bundle.data, bundle.resultCode))
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            // Only the callback mapping is removed here, and the key itself stays registered until
            // ON_DESTROY.
            registry.keyToCallback.remove(key)
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            registry.unregister(key)
        }
    }
}
