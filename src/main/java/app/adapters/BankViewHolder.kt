package app.adapters

import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvalix.R

import m1.b0_2

// to select bank accounts
class BankViewHolder(itemView: View) : b0_2(itemView) {
    /**
     * The inflated layout must contain all four ids, or construction throws on the missing one.
     */
    val container: RelativeLayout = itemView.findViewById(R.id.bankAccountContainer)
    val bankName: TextView = itemView.findViewById(R.id.bankNameTablet)
    val accountNumber: TextView = itemView.findViewById(R.id.bankAccountNumberTablet)
    val radioButton: RadioButton = itemView.findViewById(R.id.kycRadioButton)
}
