/*
 * Caches the four views of one payment row for DetailAdapter, which fills index, date and amount
 * and styles status as Paid or Due.
 */
package app.adapters

import android.view.View
import android.widget.TextView

import com.belvalix.R

import androidx.recyclerview.widget.RecyclerView

class PaymentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val index: TextView = itemView.findViewById(R.id.indexNumber)
    val date: TextView = itemView.findViewById(R.id.dateText)
    val amount: TextView = itemView.findViewById(R.id.amountText)
    val status: TextView = itemView.findViewById(R.id.statusText)
}
