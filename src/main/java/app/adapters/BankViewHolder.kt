/*
 * Caches one bank row's views, looked up once by id, for BankAdapter to rebind on reuse.
 */
package app.adapters

import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvalix.R

import androidx.recyclerview.widget.RecyclerView

// to select bank accounts
class BankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * BankAdapter sets this layout's background to show selection and attaches the click listener
     * here.
     */
    val container: RelativeLayout = itemView.findViewById(R.id.bankAccountContainer)
    val bankName: TextView = itemView.findViewById(R.id.bankNameTablet)
    val accountNumber: TextView = itemView.findViewById(R.id.bankAccountNumberTablet)
    val radioButton: RadioButton = itemView.findViewById(R.id.kycRadioButton)
}
