package dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The blocking progress spinner a screen shows while a request runs. show/showLoading and
 * hide/hideLoading/dismiss are the same two actions; each is safe to call in any state.
 */
class LoadingDialog(private val activity: Activity) {

    private val dialog = Dialog(activity).apply {
        setCancelable(false)
        setContentView(ProgressBar(activity))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show() {
        // a finishing activity has no window to show it in
        if (!activity.isFinishing && !dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    fun hide() = dismiss()

    fun showLoading() = show()

    fun hideLoading() = dismiss()
}
