/*
 * Shows a message dialog that can't be dismissed from outside, reading its title, message and
 * force-update flag from the fragment arguments in onCreate before onCreateDialog builds the view
 * from them. Each button gets a DialogButtonListener, kind 0 for confirm and 1 for cancel, which
 * runs the matching confirmAction or cancelAction callback and then dismisses. When forceUpdate is
 * true the cancel button is hidden, so confirm is the only way out.
 */
package app.ui.callbacks

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belvalix.R

class MessageDialogFragment : DialogFragment() {

    var title: String = ""
    var message: String = ""
    var forceUpdate: Boolean = false
    var confirmAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireContext())
        // The layout is inflated with a null parent because the AlertDialog hosts it, not a
        // container view.
        val layout = inflater.inflate(R.layout.f_forced_update, null).apply {
            findViewById<TextView>(R.id.dialogTitle).text = title
            findViewById<TextView>(R.id.dialogMessage).text = message

            val confirmBtn = findViewById<Button>(R.id.confirmButton)
            val cancelBtn = findViewById<Button>(R.id.cancelButton)

            // a forced update cannot be declined
            if (forceUpdate) {
                cancelBtn.visibility = View.GONE
            } else {
                cancelBtn.visibility = View.VISIBLE

            }
            confirmBtn.setOnClickListener(DialogButtonListener(this@MessageDialogFragment, 0))
            cancelBtn.setOnClickListener(DialogButtonListener(this@MessageDialogFragment, 1))
        }
        // Turning off cancelation means back presses and outside taps don't close the dialog, so
        // only the buttons dismiss it.
        isCancelable = false
        dialog?.setCancelable(false)
        return AlertDialog.Builder(requireContext()).apply {
            setView(layout)
            setCancelable(false)
        }.create()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getInt("attemptsLeft");
            // Missing strings fall back to empty text.
            message = it.getString("message") ?: "";
            title = it.getString("messageTitle") ?: "";
            it.getInt("currentAttempt");
            forceUpdate = it.getBoolean("isForceUpdate", false);

        }
    }
}
