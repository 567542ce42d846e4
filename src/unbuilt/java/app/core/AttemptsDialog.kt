package app.core

import app.support.ClickHandler

class AttemptsDialog : androidx.fragment.app.s() {

    var messageText: String = ""
    var titleText: String = ""
    var onConfirm: (() -> Unit)? = null

    override fun onCreate(bundle: android.os.Bundle?) {
        super.onCreate(bundle)
        // If arguments or either key are missing, title and message stay empty strings.
        getArguments()?.apply {
            getInt("attemptsLeft")
            val detail = getString("message") ?: ""
            val t = getString("messageTitle") ?: ""
            getInt("currentAttempt")
            messageText = detail
            titleText = t
        }
    }

    /**
     * Reads texts set in onCreate, so arguments must be supplied before the dialog is created.
     */
    override fun m(): android.app.Dialog {
        val inflater = android.view.LayoutInflater.from(requireContext())
        val v = inflater.inflate(com.belvalix.R.layout.dialog_generic, null)
        val title = v.findViewById<android.widget.TextView>(com.belvalix.R.id.dialogTitle)
        val desc = v.findViewById<android.widget.TextView>(com.belvalix.R.id.dialogDescription)
        val ok = v.findViewById<android.widget.Button>(com.belvalix.R.id.okButton)
        title.text = titleText
        desc.text = messageText
        // Code 14 selects this dialog's branch in the shared click handler.
        ok.setOnClickListener(ClickHandler(14, this))
        p = false
        u?.setCancelable(false)
        val builder = I0.j_2(requireContext())
        val params = builder.e as j.c_2
        params.o = v
        params.k = false
        return builder.d()
    }
}
