/*
 * Returns one of the welcome activity's view model parts: branch 0 gives the factory, 1 the store,
 * anything else the creation extras.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityWelcome

class WelcomeViewModelSource(
    private val activity: ActivityWelcome,
    private val branch: Int
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (branch) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
}
