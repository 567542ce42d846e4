package app.adapters

import android.view.View
import android.widget.TextView

import com.belvalix.R

import m1.b0_2

/**
 * The payment_item layout must contain all four ids, or construction throws.
 */
class PaymentViewHolder(itemView: View) : b0_2(itemView) {
    val index: TextView = itemView.findViewById(R.id.indexNumber)
    val date: TextView = itemView.findViewById(R.id.dateText)
    val amount: TextView = itemView.findViewById(R.id.amountText)
    val status: TextView = itemView.findViewById(R.id.statusText)
}
