package data

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

/**
 * The views of the bank-list screen (layout activity_bank_list) that its code reads: the link to
 * manual entry, the confirm button and the list of saved accounts.
 */
class BankListBinding(
    val root: ConstraintLayout,
    val backText: TextView,
    val addButton: MaterialButton,
    val bankRecycler: RecyclerView
) {
    /** The confirm button, as the selection listener names it. */
    val confirmButton: MaterialButton get() = addButton

    /** The confirm button, as the state handler and the manual-entry link name it. */
    val submitButton: MaterialButton get() = addButton
}
