package app.ui.callbacks

import com.belvalix.ui.MobileNumberActivity

/** Supplies the view model factory, store or creation extras of the activity, chosen by branch. */
class MobileNumberViewModelSource(private val activity: MobileNumberActivity, private val branch: Int) : () -> Any? {
    /**
     * Branch 0 gives the factory and 1 the store. Any other value gives the creation extras.
     */
    override fun invoke(): Any? = when (branch) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
