package app.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import com.belvalix.R
import com.belvalix.models.PaymentItem
import com.belvalix.models.PermissionItem

import androidx.recyclerview.widget.RecyclerView

// viewType 0 shows payment items, any other value shows permission items
class DetailAdapter(
    private val items: List<Any?>,
    private val viewType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    // creates a ViewHolder for each item
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder = when (viewType) {
        // creates a ViewHolder for each payment item
        0 -> PaymentViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.payment_item, parent, false
            ))
        // creates a ViewHolder for each permission item
        else -> PermissionViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.permission_item, parent, false
            ))
    }

    // binds the data to each item view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // viewType is fixed per adapter, so each holder matches the kind built in d() and the
        // casts hold.
        when (viewType) {
            0 -> {
                // binds data to payment item views
                val h = holder as PaymentViewHolder
                // For a null item, index shows "null", date and amount are cleared, and status is
                // left as before.
                val item = items[position] as PaymentItem?
                h.index.text = item?.index.toString()
                h.date.text = item?.date
                h.amount.text = item?.amount

                item?.apply {
                    h.status.apply {
                        // Both branches set text, background and colour, so a reused status view
                        // fully switches state.
                        if (isPaid) {
                            text = "Paid"
                            setBackgroundResource(R.drawable.rounded_paid_status)
                            setTextColor(Color.WHITE)
                        } else {
                            text = "Due"
                            setBackgroundResource(R.drawable.rounded_due_status)
                            setTextColor(Color.parseColor("#333333"))
                        }
                    }
                }
            }
            else -> {
                // binds data to permission item views
                val h = holder as PermissionViewHolder
                // This cast is non-null, so a null permission entry throws.
                val item = items[position] as PermissionItem
                h.title.text = item.title
                h.description.text = item.description
            }
        }
    }
}
