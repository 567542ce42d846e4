/*
 * Runs one splash-screen action chosen by the constructor's index and returns its outcome as Any?.
 * Indexes 0 to 3 act for their side effects and return Unit. Indexes 4 and 5 and any other value
 * return the activity's default ViewModel factory, its ViewModelStore and its default creation
 * extras.
 */
package app.ui.callbacks

import android.content.Intent
import android.net.Uri
import com.belvalix.R
import com.belvalix.ui.SplashActivity

/** Callbacks of [SplashActivity]; [index] selects the action. */
class SplashActions(
    private val activity: SplashActivity,
    private val index: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (index) {
            // Open the store page
            0 -> {
                val url = activity.resources.getString(R.string.playstore_URL)
                val playstoreUrl: Uri = Uri.parse(url)
                // Indexes 0 and 1 both open the store URL from resources with ACTION_VIEW.
                activity.startActivity(Intent(Intent.ACTION_VIEW, playstoreUrl))
                return Unit
            }

            1 -> {
                val url = activity.resources.getString(R.string.playstore_URL)
                val playstoreUrl: Uri = Uri.parse(url)
                activity.startActivity(Intent(Intent.ACTION_VIEW, playstoreUrl))
                return Unit
            }

            2 -> {
                activity.continueLaunch()
                return Unit
            }

            3 -> {
                // The loading dialog shows before the workflow update is requested with the
                // activity's authToken.
                activity.loadingDialog.showLoading()
                activity.viewModel.updateCustomerWorkFlow(activity.authToken)
                return Unit
            }

            4 -> return activity.defaultViewModelProviderFactory

            5 -> return activity.viewModelStore

            else -> return activity.defaultViewModelCreationExtras
        }
    }
}
