/*
 * Displays the loan rejection layout; back and onClickReject both call finishAffinity, closing
 * this activity and those below it in its task.
 */
package com.belvalix.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belvalix.R

class ActivityLoanRejection : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_rejection)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    public fun onClickReject(view: View) {
        finishAffinity()
    }
}
