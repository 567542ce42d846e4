/*
 * Puts the consent terms on the shared info-page layout, filling its title and body from string
 * resources.
 */
package com.belvalix.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvalix.R

/**
 * The consent terms the loan-offer consent links to.
 */
class ActivityConsentTnc : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_page)
        findViewById<TextView>(R.id.pageTitle).setText(R.string.consent_tncs)
        findViewById<TextView>(R.id.pageText).setText(R.string.consent_tnc_text)
    }

    /**
     * Finishing returns to whichever screen opened this page.
     */
    fun onClickBack(view: View) {
        finish()
    }
}
