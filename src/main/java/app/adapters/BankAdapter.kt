package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import app.core.ErrorReporter

import com.belvalix.R
import com.belvalix.models.BankDetails

import m1.B_2
import m1.b0_2

class BankAdapter(private val banks: List<BankDetails>) : B_2() {

    // variable to track the selected item position
    var selectedPosition: Int = -1

    // returns the number of items in the list
    override fun a(): Int {
        return banks.size
    }

    // binds the data to each item view
    override fun c(holder: b0_2, position: Int) {
        // This cast holds because d() only ever creates BankViewHolder.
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
    override fun d(parent: ViewGroup): b0_2 {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.choose_bank, parent, false)
        return BankViewHolder(view)
    }
}
