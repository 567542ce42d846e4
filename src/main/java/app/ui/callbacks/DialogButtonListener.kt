package app.ui.callbacks

import android.view.View

class DialogButtonListener(
    private val dialog: MessageDialogFragment,
    private val kind: Int,
) : View.OnClickListener {

    // kind 0 runs the confirm action, any other kind the cancel action; both dismiss the dialog
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // A null confirmAction is skipped silently, but the call below still runs.
                dialog.confirmAction?.invoke()
                dialog.dismiss()
            }
            else -> {
                dialog.cancelAction?.invoke()
                dialog.dismiss()
            }
        }
    }
}
