package bindings

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of the loan-agreement screen (layout activity_loan_agreement) that its code reads.
 * The screen fills the fields after looking each view up.
 */
class LoanAggrementBinding {
    lateinit var root: ConstraintLayout
    lateinit var primaryButton: Button
    lateinit var submitButton: Button
    lateinit var consentCheckBox: CheckBox
    lateinit var otpInput: EditText
    lateinit var resendButton: TextView
    lateinit var labelText: TextView
    lateinit var disbursementAmountText: TextView
    lateinit var loanAmountText: TextView
    lateinit var repaymentAmountText: TextView
    lateinit var repaymentDateText: TextView
    lateinit var txtTnC: TextView

    /** The resend link, as the resend countdown names it. */
    val resendOtpBtn: TextView get() = resendButton

    /** The countdown text beside the resend link, as the resend countdown names it. */
    val otpTimerTxt: TextView get() = labelText
}
