package app.adapters

import android.view.View

// selects the clicked bank item and refreshes the previous and the new selection
class SelectionClickListener(
    private val adapter: BankAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val previousPosition = adapter.selectedPosition
        // change highlight and radio button
        adapter.selectedPosition = position

        // notify
        adapter.apply {
            notifyItemChanged(previousPosition)
            notifyItemChanged(selectedPosition)
        }
    }
}
