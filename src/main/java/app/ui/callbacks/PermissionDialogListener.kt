/*
 * Action 0 moves on to the next permission request, 1 shows a short toast, and any other value
 * opens the system settings page for this app.
 */
package app.ui.callbacks

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import com.belvalix.ui.PermissionActivity

/**
 * Click listener for the permission dialogs; [action] selects what the button does.
 */
class PermissionDialogListener(private val activity: PermissionActivity, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> activity.requestNextPermission()
            1 -> Toast.makeText(activity, "Permission is required!", Toast.LENGTH_SHORT).show()
            else -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package:" URI points the settings screen at this app's own details page
                // instead of a general list.
                intent.setData(Uri.parse("package:" + activity.packageName))
                activity.startActivity(intent)
            }
        }
    }
}
