/*
 * Supplies one of the permission activity's view-model objects, chosen by variant: 0 gives the
 * provider factory, 1 the store, and any other value the creation extras.
 */
package app.ui.callbacks

import com.belvalix.ui.PermissionActivity

class PermissionViewModelProvider(private val activity: PermissionActivity, private val variant: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(variant) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
