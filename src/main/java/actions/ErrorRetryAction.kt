package actions

import com.belvalix.ui.ActivityMarkForClosure
import com.belvalix.ui.DigilockerStatusActivity

/**
 * The retry button of a screen's error-recovery dialog: reports the failed workflow step
 * ([moduleName]) so the backend offers that step again. [kind] names the screen:
 * 17 = ActivityMarkForClosure, 21 = DigilockerStatusActivity.
 */
class ErrorRetryAction(
    private val kind: Int,
    private val owner: Any,
    private val moduleName: String
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            17 -> {
                val activity = owner as ActivityMarkForClosure
                activity.loadingDialog.show()
                activity.viewModel.updateErrorMessage(activity.authToken, moduleName)
            }
            21 -> {
                val activity = owner as DigilockerStatusActivity
                activity.loadingDialog.show()
                activity.getViewModel.updateErrorMessage(activity.authToken, moduleName)
            }
        }
    }
}
