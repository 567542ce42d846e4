package app.tasks

import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of the bank-details form (layout activity_bank_account_details) that its code reads.
 */
class ActivityBankAccountDetailsBinding(
    val root: ConstraintLayout,
    val button: Button,
    val checkBox: CheckBox,
    val bankName: AutoCompleteTextView,
    val accountNumber: EditText,
    val confirmAccountNumber: EditText,
    val ifsc: EditText
) {
    /** The bank name field, whose drop-down lists the banks. */
    val bankDropdown: AutoCompleteTextView get() = bankName
}
