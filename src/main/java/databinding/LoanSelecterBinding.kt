package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvalix.R

/**
 * View binding of the loan-offer screen (layout loan_selecter): the offer's figures, the consent
 * box, the two document links, the summary link and the button that accepts the offer.
 */
class LoanSelecterBinding(
    val root: ConstraintLayout,
    val backButton: View,
    val amountText: TextView,
    val tenureText: TextView,
    val disbursableText: TextView,
    val emiText: TextView,
    val interestText: TextView,
    val endDateText: TextView,
    val kfsButton: TextView,
    val sanctionLetterButton: TextView,
    val cbConsent: CheckBox,
    val summaryButton: TextView,
    val continueButton: Button
) {
    /** The root, as the messages shown on this screen are anchored to it. */
    val rootLayout: ConstraintLayout get() = root

    /** The accept button, which stays disabled while the acceptance or a state request runs. */
    val proceedButton: Button get() = continueButton

    /**
     * The tick box and the details panel of a consent row that expands when ticked. This layout's
     * consent is the cbConsent box, so it has neither and both stay null.
     */
    val checkboxButton: View? = null
    val detailsLayout: View? = null

    companion object {
        fun inflate(inflater: LayoutInflater): LoanSelecterBinding {
            val root = inflater.inflate(R.layout.loan_selecter, null, false) as ConstraintLayout
            return LoanSelecterBinding(
                root,
                root.findViewById(R.id.header_back),
                root.findViewById(R.id.offer_amount),
                root.findViewById(R.id.offer_tenure),
                root.findViewById(R.id.offer_disbursable),
                root.findViewById(R.id.offer_emi),
                root.findViewById(R.id.offer_interest),
                root.findViewById(R.id.offer_end_date),
                root.findViewById(R.id.offer_kfs),
                root.findViewById(R.id.offer_sanction_letter),
                root.findViewById(R.id.offer_consent),
                root.findViewById(R.id.offer_summary),
                root.findViewById(R.id.offer_continue)
            )
        }
    }
}
