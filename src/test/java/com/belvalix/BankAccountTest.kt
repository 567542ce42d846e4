/*
 * Drives the bank-account step of a loan application on the simulated phone against the in-process
 * backend. It covers choosing a saved account, entering and verifying a new one, the app's and the
 * backend's refusals of bad details, and the route from the verify-bank page to manual entry. Each
 * test seeds a customer at capture-bank-details, then reads the backend's state or last request
 * body to confirm what the app sent.
 */
package com.belvalix

import android.widget.TextView
import com.belvalix.ui.ActivityAccountVerified
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityBankList
import com.belvalix.ui.LoanAggrementActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The bank account the loan is paid into, a saved one or a new one. */
class BankAccountTest : JobTest() {
    private fun text(id: Int): String = screen.findViewById<TextView>(id).text.toString()

    private fun error(id: Int): String? = screen.findViewById<TextView>(id).error?.toString()

    /**
     * Matches quoted strings in the raw state JSON, so it is true only while the customer still
     * waits for input at the capture-bank-details module.
     */
    private fun waitsForAnAccount(mobile: String): Boolean =
        backend.state(mobile).let { it.contains("\"WAITING_FOR_INPUT\"") && it.contains("\"capture-bank-details\"") }

    @Test
    fun savedAccountIsChosenForTheLoan() {
        // Two saved accounts are seeded. The second one's accountId is read from the state's
        // module data so the confirm request's body can be matched against it.
        backend.setSavedAccounts("9876520001", 2)
        signedIn("9876520001", "capture-bank-details")
        val second = JsonParser.parseString(backend.state("9876520001")).asJsonObject.getAsJsonObject("module")
            .getAsJsonObject("data").getAsJsonArray("bankAccounts")[1].asJsonObject["accountId"].asString
        run("wait 3000")
        assertEquals(ActivityBankList::class.java, screen.javaClass)
        run("tap confirm_button")
        // Confirming with no account selected is refused with a toast.
        assertEquals("Please select a bank first!", ShadowToast.getTextOfLatestToast())
        run("tap bankAccountContainer 2", "tap confirm_button", "wait 3000")
        assertEquals(LoanAggrementActivity::class.java, screen.javaClass)
        assertTrue(backend.lastBody("user-kyc/capture-bank-details").contains("\"$second\""))
    }

    @Test
    fun newAccountIsVerifiedForTheLoan() {
        signedIn("9876520002", "capture-bank-details")
        run("wait 3000", "type et_bank HDFC Bank", "type et_bank_account 501012345678",
            "type et_bank_account_confirm 501012345678", "type et_ifsc HDFC0001234", "tap checkbox_consent",
            "tap btn_submit", "wait 3000")
        assertEquals(ActivityAccountVerified::class.java, screen.javaClass)
        // Only the last four digits of 501012345678 stay visible, and the other eight become
        // asterisks.
        assertEquals("********5678", text(R.id.tv_account_number))
        run("tap confirm_button")
        assertEquals(LoanAggrementActivity::class.java, screen.javaClass)
    }

    @Test
    fun wrongAccountDetailsAreRefused() {
        signedIn("9876520003", "capture-bank-details")
        run("wait 3000", "type et_bank HDFC Bank", "type et_bank_account 501012345678",
            "type et_bank_account_confirm 501012345679", "type et_ifsc HDFC123", "tap checkbox_consent",
            "tap btn_submit")
        // Both the IFSC format and the account match are wrong here, but only the IFSC error is
        // shown. The mismatch error appears once the IFSC is fixed.
        assertEquals(screen.getString(R.string.ifsc_is_invalid), error(R.id.et_ifsc))
        run("type et_ifsc HDFC0001234", "tap btn_submit")
        assertEquals(screen.getString(R.string.please_match_anumber), error(R.id.et_bank_account_confirm))
        assertTrue(waitsForAnAccount("9876520003"))

        // an IFSC of another bank passes the app's checks; the backend's verification refuses it
        run("type et_bank ICICI Bank", "type et_bank_account_confirm 501012345678", "tap btn_submit", "wait 3000")
        // OK on the backend's refusal dialog returns to the form with submit enabled, and the
        // module is unchanged.
        run("tap okButton", "wait 2000")
        assertEquals(ActivityBankAccountDetails::class.java, screen.javaClass)
        assertTrue(waitsForAnAccount("9876520003"))
        assertTrue(screen.findViewById<TextView>(R.id.btn_submit).isEnabled)
    }

    @Test
    fun verifyBankPageLeadsToManualEntry() {
        signedIn("9876520004", "capture-bank-details")
        run("wait 3000", "start .ui.ActivityVerifyBank", "tap btn_verify_bank")
        assertEquals(ActivityBankAccountDetails::class.java, screen.javaClass)
    }
}
