package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import app.core.ErrorReporter

import com.belvalix.R
import com.belvalix.models.BankDetails

import androidx.recyclerview.widget.RecyclerView

class BankAdapter(val banks: List<BankDetails>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // variable to track the selected item position
    var selectedPosition: Int = -1

    // returns the number of items in the list
    override fun getItemCount(): Int {
        return banks.size
    }

    // binds the data to each item view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates BankViewHolder.
        val holder = holder as BankViewHolder
        // A null name or account number is shown as an empty string.
        holder.bankName.text = banks[position].bankName ?: ""
        // bank account number
        holder.accountNumber.text = ErrorReporter.maskAccount(banks[position].accountNumber ?: "")
        // Checked state and background are set on every bind, so a reused view never keeps another
        // row's highlight.
        holder.radioButton.isChecked = selectedPosition == position

        // highlight the selected item
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.you_are_able_to_select)
        }
        else {
            holder.container.setBackgroundResource(R.drawable.not_interact_box_highlight)
        }

        // set click listener for container
        holder.container.setOnClickListener(
            SelectionClickListener(this, position)
        )
    }

    // creates a ViewHolder for each banks
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.choose_bank, parent, false)
        return BankViewHolder(view)
    }
}
