/*
 * Shows a choice between a UPI card and a bank-details card, with a handler that opens
 * ActivityBankAccountDetails and closes this screen.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvalix.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ActivityVerifyBank :  Hilt_ActivityVerifyBank() {

    private lateinit var radioUPI : ConstraintLayout
    private lateinit var radioBankDetails : ConstraintLayout

    companion object {
        const val defaultSelection : Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_bank)

        radioUPI = findViewById(R.id.layout_upi_details_card)
        radioBankDetails = findViewById(R.id.layout_bank_details_card)

        val radioGroup = arrayOf(radioUPI, radioBankDetails)

        val iterator = radioGroup.asList().iterator()
        while (iterator.hasNext()) {
            val btn = iterator.next()
            // An empty listener makes each card clickable, but tapping it runs no action.
            btn.setOnClickListener { }
        }

    }
    
    /**
     * The View parameter matches the signature Android needs for a handler named in a layout
     * onClick attribute. finish removes this screen from the back stack.
     */
    fun redirectToBankVerification(view : View) {
        startActivity(Intent(this, ActivityBankAccountDetails::class.java))
        finish()
    }

}
