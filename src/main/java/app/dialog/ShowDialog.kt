package app.dialog

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.ui.callbacks.MessageDialogFragment

/**
 * Shows the two-button message dialog. A forced one hides the cancel button; [onCancel] may be
 * null. Either button closes the dialog after its action.
 */
fun FragmentActivity.showDialog(
    title: String,
    message: String,
    isForceUpdate: Boolean,
    onConfirm: () -> Any?,
    onCancel: (() -> Any?)?,
) {
    MessageDialogFragment().apply {
        arguments = bundleOf("messageTitle" to title, "message" to message, "isForceUpdate" to isForceUpdate)
        confirmAction = { onConfirm() }
        cancelAction = onCancel?.let { cancel -> { cancel(); Unit } }
    }.show(supportFragmentManager, "MessageDialogFragment")
}
