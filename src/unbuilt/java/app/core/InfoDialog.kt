package app.core

class InfoDialog : n3.f_2() {
    override fun m(): android.app.Dialog {
        val dialog = n3.e_2(requireContext(), o)
        val view = android.view.LayoutInflater.from(getContext()).inflate(com.belvalix.R.layout.dialog_proof_tips, null)
        view.findViewById<android.widget.TextView>(com.belvalix.R.id.okGotIt).setOnClickListener(
            app.support.ClickHandler(13, this)
        )
        // Back presses and outside taps can't close it, so the okGotIt click handler is the only
        // exit.
        dialog.setCancelable(false)
        dialog.setContentView(view)
        return dialog
    }

}
