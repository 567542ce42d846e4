/*
 * Supplies saved-state bundles in one of two modes chosen by the constructor. For an activity it
 * returns an empty bundle, and for a registry it saves its set of class names as a list.
 */
package app.state

class StateBundleProvider private constructor(val type: Int, val target: Any) :
    androidx.savedstate.SavedStateRegistry.SavedStateProvider {

    constructor(registry:androidx.savedstate.SavedStateRegistry) : this(1, java.util.LinkedHashSet<String>()) {
        // Registration happens at construction, and the registry throws if another provider
        // already holds this key.
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this)
    }

    constructor(activity:androidx.appcompat.app.AppCompatActivity) : this(0, activity) {
    }

    override fun saveState(): android.os.Bundle {
        when(type) {
            0 -> {
                var bundle = android.os.Bundle()
                // Only checks that the delegate exists; nothing is written to the bundle.
                (target as androidx.appcompat.app.AppCompatActivity).getDelegate().javaClass
                return bundle
            }
            else -> {
                var bundle = android.os.Bundle()
                // The copy keeps the set's insertion order and holds no duplicates.
                bundle.putStringArrayList("classes_to_restore", java.util.ArrayList(target as java.util.LinkedHashSet<String>))
                return bundle
            }
        }
    }
}
