package com.belvalix.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.support.ClickHandler
import com.belvalix.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows a payment the payment kit did not complete: amount, Easebuzz id, time and the kit's error
 * message, as the payment result handler passes them. Close finishes the page.
 */
@AndroidEntryPoint
class ActivityPaymentFailure : Hilt_ActivityPaymentFailure() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_failure)

        findViewById<TextView>(R.id.errorMessageText).text = intent.getStringExtra("error_Message")
        findViewById<TextView>(R.id.amountText).text = "₹" + intent.getStringExtra("amount")
        findViewById<TextView>(R.id.easePayIdText).text = intent.getStringExtra("easepayid")
        findViewById<TextView>(R.id.dateText).text = intent.getStringExtra("time")

        findViewById<Button>(R.id.closeButton).setOnClickListener(ClickHandler(8, this))
    }
}
