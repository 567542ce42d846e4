/*
 * Supplies the activity's view-model provider factory, view-model store or default creation
 * extras, chosen by kind, as a zero-argument function.
 */
package app.ui.callbacks

import com.belvalix.ui.LoanAggrementActivity
import kotlin.jvm.internal.Lambda

class LoanAggrementViewModelLambda(
    val activity: LoanAggrementActivity,
    val kind: Int,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = when (kind) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
