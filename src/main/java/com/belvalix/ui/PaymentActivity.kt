/*
 * Sets up the payment screen: it inflates the layout, binds the continue button and the amount
 * field, sends button clicks to a ClickHandler and registers an activity-result launcher whose
 * results go to a MultiplexedDispatcher, each built with this activity.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.belvalix.R
import app.collections.MultiplexedDispatcher
import app.support.ClickHandler

class PaymentActivity : AppCompatActivity() {

    private lateinit var btnContinue: Button
    lateinit var edtKey: EditText

    // this it will replace "startActivityForResult"
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        btnContinue = findViewById(R.id.btnContinue)
        edtKey = findViewById(R.id.amountInput)

        btnContinue.setOnClickListener(ClickHandler(12, this))

        // Registration has to happen here because AndroidX only allows result launchers to be
        // registered before the activity is started, and resultLauncher stays null until this line
        // runs.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiplexedDispatcher(17, this))
    }
}
