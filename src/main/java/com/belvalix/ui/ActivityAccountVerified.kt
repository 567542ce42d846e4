/*
 * Shows a confirmation screen for a bank account and then moves on to LoanAggrementActivity.
 * onCreate first builds the binding, then reads the "data", "bank_name", "account_number" and
 * "ifsc" extras from the launching intent and shows the last three, with the account number passed
 * through ErrorReporter.maskAccount. Only the "data" extra is carried forward when the user
 * continues. Both click handlers close this screen, and redirectToContinue relies on binding
 * having been set by a successful onCreate.
 */
package com.belvalix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.AccountVerifiedBinding
import com.google.android.material.button.MaterialButton
import app.core.ErrorReporter
import androidx.viewbinding.ViewBindings as ViewFinder

class ActivityAccountVerified : AppCompatActivity() {
    /**
     * Assigned only when every looked-up view exists; otherwise onCreate throws before this is
     * set, so the click handlers must not run without it.
     */
    private lateinit var binding:AccountVerifiedBinding
    /**
     * Opaque value taken from the intent and passed on unchanged to the next screen; null when the
     * extra is absent.
     */
    private var data:String?=null
    private var bankName:String?=null
    private var accountNumber:String?=null
    private var ifsc:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the view is not attached to the window until setContentView
        // below.
        val view = layoutInflater.inflate(2131558453, null, false)
        // Look up the layout's views; the last id tried is reported when one is missing
        var missingId = 2131361913
        if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
            missingId = 2131362005
            // Views kept in the binding are cast and stored; the others are only checked for
            // presence.
            val button = ViewFinder.findChildViewById(view, missingId) as MaterialButton?
            if (button != null) {
                missingId = 2131362308
                if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                    missingId = 2131362733
                    if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                        missingId = 2131362754
                        if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                            missingId = 2131362755
                            if (ViewFinder.findChildViewById<View>(view, missingId) != null) {
                                missingId = 2131362802
                                val accountNumberText = ViewFinder.findChildViewById(view, missingId) as TextView?
                                if (accountNumberText != null) {
                                    missingId = 2131362809
                                    val bankNameText = ViewFinder.findChildViewById(view, missingId) as TextView?
                                    if (bankNameText != null) {
                                        missingId = 2131362816
                                        val ifscText = ViewFinder.findChildViewById(view, missingId) as TextView?
                                        if (ifscText != null) {
                                            // The cast assumes the layout's root is a
                                            // ConstraintLayout; any other root type throws
                                            // ClassCastException here.
                                            val layout = view as ConstraintLayout
                                            binding = AccountVerifiedBinding(layout, button, accountNumberText, bankNameText, ifscText)
                                            setContentView(layout)

                                            // getStringExtra returns null for a missing extra, and
                                            // a TextView given null text shows an empty field.
                                            data = intent.getStringExtra("data")
                                            bankName = intent.getStringExtra("bank_name")
                                            accountNumber = intent.getStringExtra("account_number")
                                            ifsc = intent.getStringExtra("ifsc")

                                            binding.ifsc.text = ifsc
                                            binding.accountNumber.text = ErrorReporter.maskAccount(accountNumber)
                                            binding.bankName.text = bankName
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric id into its
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
    fun onClickBack(view: View) {
        finish()
    }
    fun redirectToContinue(view: View) {
        // Disabling first stops a second tap from starting the next screen again before finish
        // takes effect.
        binding.button.isEnabled = false
        val intent = Intent(this, LoanAggrementActivity::class.java)
        // A null value is left out, so the next screen sees no "data" extra at all rather than a
        // null one.
        if (data != null) {
            intent.putExtra("data",data)
        }
        startActivity(intent)
        // Finishing removes this screen from the back stack, so going back from the loan screen
        // skips it.
        finish()
    }
}
