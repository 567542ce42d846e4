/*
 * Zero-argument callback that passes its message to the permission view model as an error message,
 * but only when a token exists.
 */
package app.ui.callbacks

import com.belvalix.ui.PermissionActivity

class PermissionErrorAction(
    private val activity: PermissionActivity,
    private val message: String,
    private val variant: Int
) : Function0<Unit> {
    override fun invoke() {
        activity.authToken?.let { 
            activity.viewModel.updateErrorMessage(it, message)
        }
    }
}
