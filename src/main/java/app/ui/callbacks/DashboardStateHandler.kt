/*
 * Handles dashboard API results according to the branch fixed at construction. Branches 0 and 1
 * pass the result to DashboardActivity.handleViewState. Every other branch drives the loader
 * itself: it hides the loader on success or error, shows it for ApiDefaults, and passes successes
 * on to handleCustomerState.
 */
package app.ui.callbacks

import api.ApiDefaults
import api.ApiResult
import api.ErrorResult
import api.SuccessResult
import com.belvalix.ui.DashboardActivity

class DashboardStateHandler(
    private val activity: DashboardActivity,
    private val branch: Int
) : Function1<ApiResult, Unit> {
    override fun invoke(p1: ApiResult) {
        when (branch) {
            0, 1 -> DashboardActivity.handleViewState(activity, p1)
            // Branch 2 and the else branch run identical code, so any branch value other than 0
            // and 1 behaves the same, and any other ApiResult type is ignored.
            2 -> {
                if (p1 is SuccessResult) {
                    activity.loadingDialog.hide()
                    activity.handleCustomerState(p1)
                } else if (p1 is ErrorResult) {
                    activity.loadingDialog.hide()
                } else if (p1 is ApiDefaults) {
                    activity.loadingDialog.show()
                }
            }
            else -> {
                if (p1 is SuccessResult) {
                    activity.loadingDialog.hide()
                    activity.handleCustomerState(p1)
                } else if (p1 is ErrorResult) {
                    activity.loadingDialog.hide()
                } else if (p1 is ApiDefaults) {
                    activity.loadingDialog.show()
                }
            }
        }
    }
}
