package com.belvalix.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.W_2
import com.belvalix.R
import app.collections.MultiplexedDispatcher
import app.support.ClickHandler

class PaymentActivity : AppCompatActivity() {

    private lateinit var btnContinue: Button
    private lateinit var amountInput: EditText

    // this it will replace "startActivityForResult"
    private var resultLauncher: ActivityResultLauncher<*>? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        btnContinue = findViewById(R.id.btnContinue)
        amountInput = findViewById(R.id.amountInput)

        btnContinue.setOnClickListener(ClickHandler(12, this))

        // AndroidX only accepts result-launcher registration before the activity reaches STARTED.
        // Registering here in onCreate keeps that rule, and a later call would throw.
        resultLauncher = registerForActivityResult(W_2(3), MultiplexedDispatcher(17, this))
    }
}
