/*
 * Handles the click on the permission screen: mode 0 just closes the activity, and any other mode
 * checks for a validated internet connection and an accepted terms checkbox. Only when both pass
 * does it ask the activity for its next permission.
 */
package app.ui.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import messages.MessageSnackbar
import com.belvalix.R
import com.belvalix.ui.PermissionActivity

class PermissionClickListener(private val activity: PermissionActivity, private val mode:Int): View.OnClickListener {
    override fun onClick(v: View?) {

        if (mode == 0) {
            activity.finish()

        } else {
            val connectivityManager = activity. getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            // Both capabilities are required, so a network that claims internet access but has not
            // passed validation counts as offline.
            val isConnected = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))

            if (!isConnected) {
                val noInternetMessage =  activity.resources.getString(R.string.msg_internet_connectivity)
                MessageSnackbar.make(
                     activity.binding.root,
                    noInternetMessage
                ).show()
                // Returning here means the terms check is skipped and only the connectivity
                // message is shown.
                return
            }

            if (! activity.binding.signupCheckTermsConditions.isChecked) {
                val noCheckedMessage =  activity.resources.getString(R.string.msg_permission_tnc)
                MessageSnackbar.make(
                     activity.binding.root,
                    noCheckedMessage
                ).show()
            }
            else {
                // While the activity is locating, a click with both checks passed does nothing, so
                // repeated taps do not queue extra permission requests.
                if (! activity.isLocating) {
                    activity. requestNextPermission()
                }
            }


        }
    }
}
