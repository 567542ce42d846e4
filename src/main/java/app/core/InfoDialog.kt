/*
 * Shows a tips bottom sheet that back presses and outside taps cannot dismiss, and its button ends
 * the app's activities.
 */
package app.core

class InfoDialog : com.google.android.material.bottomsheet.BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): android.app.Dialog {
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(requireContext(), theme)
        val view = android.view.LayoutInflater.from(getContext()).inflate(com.belvalix.R.layout.dialog_proof_tips, null)
        // Closes the app's activities; nothing happens if the dialog has no activity.
        view.findViewById<android.widget.TextView>(com.belvalix.R.id.okGotIt).setOnClickListener {
            activity?.finishAffinity()
        }
        // Without this, users could dismiss the sheet and stay in the app without going through
        // the button's exit.
        isCancelable = false
        dialog.setContentView(view)
        return dialog
    }

}
