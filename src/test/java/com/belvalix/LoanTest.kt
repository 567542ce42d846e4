/*
 * Drives the loan screens through scripted taps against the stub backend and checks each screen
 * against the backend's own state for the same mobile. Each test seeds a mobile at a workflow step
 * with signedIn. It then reads the expected amount, tenure and EMI from the parsed state and
 * compares them with the views' texts. The offer test opens each document viewer and counts its
 * pages. The e-sign tests read the OTP the backend recorded and the request body it received.
 */
package com.belvalix

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityFinalDisbursal
import com.belvalix.ui.ActivityLoanSelecter
import com.belvalix.ui.ActivityLoanSummary
import com.belvalix.ui.LoanAggrementActivity
import com.belvalix.ui.PdfActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The loan offer with its documents, the loan agreement e-signed with an OTP. */
class LoanTest : JobTest() {
    /**
     * Parses the backend's state string for the mobile afresh on each call, so a read after a tap
     * sees the step the backend moved to.
     */
    private fun state(mobile: String): JsonObject = JsonParser.parseString(backend.state(mobile)).asJsonObject

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Opens a document from the screen on top and returns the number of pages its viewer shows. */
    private fun documentPages(button: String): Int {
        run("tap $button", "wait 3000")
        assertEquals(PdfActivity::class.java, screen.javaClass)
        // The page count is the viewer list's item count; a missing adapter throws here and fails
        // the test.
        val pages = screen.findViewById<RecyclerView>(com.rajat.pdfviewer.R.id.recyclerView).adapter!!.itemCount
        // Back returns to the screen that opened the document, so the next call can tap another
        // button there.
        run("back")
        return pages
    }

    @Test
    fun offerIsReadWithItsDocumentsAndAccepted() {
        signedIn("9876500101", "loan-offer-display")
        // The asserts below compare the screen with the first product offer and the first offer
        // inside it.
        val offer = state("9876500101").getAsJsonObject("module").getAsJsonObject("data")
            .getAsJsonArray("productLoanOffers")[0].asJsonObject
        val first = offer.getAsJsonArray("offers")[0].asJsonObject
        run("wait 3000")
        assertEquals(ActivityLoanSelecter::class.java, screen.javaClass)
        // The amount is the integer with the rupee sign prefixed, so a loanAmount of 50000 must
        // read ₹50000.
        assertEquals("₹" + offer["loanAmount"].asInt, text(R.id.offer_amount))
        assertEquals(first.getAsJsonObject("loanTenure")["months"].asInt.toString() + " Months", text(R.id.offer_tenure))
        assertEquals("₹" + first.getAsJsonArray("amortizationSchedules")[0].asJsonObject["emi"].asInt, text(R.id.offer_emi))

        assertTrue(documentPages("offer_kfs") > 0)
        run("tap offer_summary")
        assertEquals(ActivityLoanSummary::class.java, screen.javaClass)
        assertTrue(documentPages("summary_kfs") > 0)
        assertTrue(documentPages("summary_sanction_letter") > 0)

        // Consent is ticked before continue; without it the screen stays, as
        // nothingMovesWithoutConsentOrWithAWrongOtp checks.
        run("back", "tap offer_consent", "tap offer_continue", "wait 3000")
        assertEquals(ActivityBankAccountDetails::class.java, screen.javaClass)
        assertEquals("capture-bank-details", state("9876500101").getAsJsonObject("module")["name"].asString)
    }

    @Test
    fun agreementIsESignedWithTheOtp() {
        signedIn("9876500102", "documents-upload")
        run("wait 3000")
        assertEquals(LoanAggrementActivity::class.java, screen.javaClass)
        assertEquals("₹" + state("9876500102").getAsJsonObject("module").getAsJsonObject("data")["loanAmount"].asInt,
            text(R.id.tv_loan_amount))
        run("tap checkbox_consent", "tap btn_proceed", "wait 1000")
        // The OTP is read from the backend after proceed, since proceed is the tap that has it
        // sent.
        val otp = backend.lastEsignOtp("9876500102")
        run("type et_otp $otp", "tap btn_submit", "wait 2000")
        assertEquals(ActivityFinalDisbursal::class.java, screen.javaClass)
        // signed with the OTP from the phone's public address (the lookup at the app's start)
        val signed = JsonParser.parseString(backend.lastBody("loan-document/submit-doc-signing-otp")).asJsonObject
        assertEquals(otp, signed["otp"].asString)
        assertEquals("127.0.0.1", signed.getAsJsonObject("userSigningDetails")["ipAddress"].asString)
    }

    @Test
    fun anOfferScreenOpenedWithoutItsOfferKeepsRunning() {
        signedIn("9876500105", "loan-offer-display")
        run("wait 3000", "start .ui.ActivityLoanSelecter", "wait 1000", "tap offer_consent")
        // clicked here rather than tapped, so that an exception reaches the test
        screen.findViewById<View>(R.id.offer_kfs).performClick()
        screen.findViewById<View>(R.id.offer_continue).performClick()
        assertEquals(ActivityLoanSelecter::class.java, screen.javaClass)
        // takeIf drops a dialog that was dismissed, so only a dialog still showing fails this.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun nothingMovesWithoutConsentOrWithAWrongOtp() {
        signedIn("9876500103", "loan-offer-display")
        run("wait 3000", "tap offer_continue", "wait 1000")
        assertEquals(ActivityLoanSelecter::class.java, screen.javaClass)
        // Continue without consent also leaves the backend's step unchanged.
        assertEquals("loan-offer-display", state("9876500103").getAsJsonObject("module")["name"].asString)

        // later, back in the app at the agreement
        backend.seed("9876500103", "documents-upload")
        // Back leaves the app and launch starts it again, so the routing reads the newly seeded
        // documents-upload step.
        run("back", "launch", "wait 3000")
        assertEquals(LoanAggrementActivity::class.java, screen.javaClass)
        run("tap btn_proceed", "wait 1000")
        // Proceed without consent sends no OTP: nothing is recorded for this mobile.
        assertNull(backend.lastEsignOtp("9876500103"))

        run("tap checkbox_consent", "tap btn_proceed", "wait 1000")
        // Picks a code that cannot be the sent one: if the backend sent 000000, 111111 is typed,
        // otherwise 000000.
        val wrong = if (backend.lastEsignOtp("9876500103") == "000000") "111111" else "000000"
        run("type et_otp $wrong", "tap btn_submit", "wait 2000")
        // The cast throws if no fragment has this tag, so a missing error dialog fails the test
        // here.
        val dialog = (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("OtpErrorDialog") as DialogFragment
        assertEquals("The e-sign OTP is incorrect",
            dialog.requireDialog().findViewById<TextView>(R.id.dialogDescription).text.toString())
        // A wrong OTP leaves the backend's step at documents-upload.
        assertEquals("documents-upload", state("9876500103").getAsJsonObject("module")["name"].asString)
    }
}
