/*
 * Passes errorMessage and the activity's auth token to the view model's updateErrorMessage; every
 * kind does the same, and nothing is sent while the token is null.
 */
package app.ui.callbacks

import com.belvalix.ui.ActivityWelcome

class WelcomeErrorUpdater(
    private val activity: ActivityWelcome,
    private val errorMessage: String,
    private val kind: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> activity.authToken?.let { activity.viewModel.updateErrorMessage(it, errorMessage) }
            else -> activity.authToken?.let { activity.viewModel.updateErrorMessage(it, errorMessage) }
        }
    }
}
