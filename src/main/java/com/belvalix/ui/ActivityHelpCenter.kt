package com.belvalix.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvalix.R

/**
 * The help page the OTP screen opens after a step has failed: how to reach support.
 */
class ActivityHelpCenter : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_page)
        findViewById<TextView>(R.id.pageTitle).setText(R.string.help_center_title)
        findViewById<TextView>(R.id.pageText).setText(R.string.help_center_text)
    }

    fun onClickBack(view: View) {
        finish()
    }
}
