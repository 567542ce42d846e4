/*
 * Shows a non-cancelable dialog with a title, a message and one OK button. Pressing the button
 * runs the confirm callback and then closes the dialog. onCreate reads the texts from the fragment
 * arguments before onCreateDialog builds the view. When there are no arguments, the texts come
 * from fields set directly, and either property can set the callback.
 */
package app.core

open class AttemptsDialog : androidx.fragment.app.DialogFragment() {

    var messageText: String = ""
    var titleText: String = ""
    var onConfirm: (() -> Unit)? = null
    // Most callers set the confirm action under this name.
    var onRetryClick: (() -> Unit)?
        get() = onConfirm
        set(value) { onConfirm = value }

    override fun onCreate(bundle: android.os.Bundle?) {
        super.onCreate(bundle)
        // When arguments exist, both texts are replaced, using empty strings for missing keys, so
        // any values assigned to the fields beforehand are lost.
        getArguments()?.apply {
            getInt("attemptsLeft")
            val detail = getString("message") ?: ""
            val t = getString("messageTitle") ?: ""
            getInt("currentAttempt")
            messageText = detail
            titleText = t
        }
    }

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): android.app.Dialog {
        val inflater = android.view.LayoutInflater.from(requireContext())
        val v = inflater.inflate(com.belvalix.R.layout.dialog_generic, null)
        val title = v.findViewById<android.widget.TextView>(com.belvalix.R.id.dialogTitle)
        val desc = v.findViewById<android.widget.TextView>(com.belvalix.R.id.dialogDescription)
        val ok = v.findViewById<android.widget.Button>(com.belvalix.R.id.okButton)
        title.text = titleText
        desc.text = messageText
        // The callback runs before the dialog is dismissed.
        ok.setOnClickListener { onConfirm?.invoke(); dismiss() }
        isCancelable = false
        dialog?.setCancelable(false)
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setView(v)
        builder.setCancelable(false)
        return builder.create()
    }
}
