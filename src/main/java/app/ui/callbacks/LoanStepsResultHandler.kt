/*
 * Passes an API result to LoanStepsActivity's state handling, where every kind takes the same
 * path. A non-ApiResult argument throws ClassCastException.
 */
package app.ui.callbacks

import api.ApiResult
import com.belvalix.ui.LoanStepsActivity
import kotlin.jvm.internal.Lambda

class LoanStepsResultHandler(
    val activity: LoanStepsActivity,
    val kind: Int,
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0, 1 -> LoanStepsActivity.handleState(activity, p1 as ApiResult)
            else -> LoanStepsActivity.handleState(activity, p1 as ApiResult)
        }
    }
}
