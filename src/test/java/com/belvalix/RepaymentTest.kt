/*
 * Exercises repayment for mobiles seeded as ACTIVE or MARKED_FOR_CLOSURE. The dashboard and
 * summary texts are compared with the loan details the backend returns to the same authenticated
 * request the app makes. Payments go through the payment kit, whose next answer a test can set
 * with payNext; without one, the checkout ends on the failure page. The class starts its own
 * backend so that a closure never settles during a test. A refused pay-in is checked both on
 * screen and in the error report the backend receives.
 */
package com.belvalix

import android.content.Intent
import android.widget.TextView
import com.belvalix.ui.ActivityMarkForClosure
import com.belvalix.ui.ActivityPaymentFailure
import com.belvalix.ui.ActivityPaymentSuccess
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityRepaymentSummary
import com.belvalix.ui.PaymentActivity
import com.easebuzz.payment.kit.PWECouponsActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.sentry.Sentry
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** The repayment dashboard and summary, paying through the payment kit, the closure page. */
class RepaymentTest : JobTest() {
    companion object {
        /** As JobTest's, but a loan marked for closure stays so until a test settles it. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Processing takes no time, and settling waits 3600000 ms, an hour, longer than any
            // test runs.
            backend = Backend.start("--processing-ms", "0", "--settle-ms", "3600000")
            // Sets the endpoint property to this backend's URL once, before any test in the class.
            System.setProperty("belvalix.endpoint", backend.url())
        }
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** The loan details the backend computed, as the app asks for them. */
    private fun loanDetails(mobile: String): JsonObject {
        // A plain GET with the customer's token in the xcc-auth header; an error status makes
        // inputStream throw and fails the test.
        val http = URL(backend.url() + "loan/get-loan-details").openConnection() as HttpURLConnection
        http.setRequestProperty("xcc-auth", backend.token(mobile))
        return http.inputStream.reader().use { JsonParser.parseReader(it) }.asJsonObject.getAsJsonObject("loanDetails")
    }

    @Test
    fun dashboardShowsTheDuesAndTheSummaryOpensThePayInLink() {
        signedIn("9876500111", "ACTIVE")
        run("wait 3000")
        val dues = loanDetails("9876500111")
        // Built as the rupee sign plus the Double's string, so 34675 reads ₹34675.0, the same form
        // the success page shows.
        val emi = "₹" + dues["emiDueAmount"].asDouble
        assertEquals(ActivityRepayment::class.java, screen.javaClass)
        assertEquals(dues["customerName"].asString, text(R.id.nameView))
        assertEquals(emi, text(R.id.dueAmountView))

        run("tap subtitleText", "wait 1000")
        assertEquals(ActivityRepaymentSummary::class.java, screen.javaClass)
        assertEquals(emi, text(R.id.emiAmountText))
        assertEquals(dues["loanAccountNumber"].asString, text(R.id.loanAccountNumberText))

        run("tap payButton", "wait 1000")
        // single fails unless exactly one intent left the app.
        val link = phone.outsideIntents.single()
        assertEquals(Intent.ACTION_VIEW, link.action)
        // The pay-in link must sit under the backend's payin/pay/ path.
        assertTrue(link.dataString!!.startsWith(backend.url() + "payin/pay/"))
    }

    @Test
    fun theKitAnsweringUnpaidShowsTheFailurePageAndPaidTheSuccessPage() {
        signedIn("9876500112", "ACTIVE")
        // No answer has been set for the kit, so this checkout ends as cancelled.
        run("wait 3000", "tap payButton", "wait 1000")
        assertEquals(ActivityPaymentFailure::class.java, screen.javaClass)
        assertEquals("The payment was cancelled.", text(R.id.errorMessageText))

        // Closing the page leaves the app; opened again, the next checkout is paid.
        run("tap closeButton")
        // Sets the amount the kit reports as paid for the next checkout; the success page shows it
        // with the rupee sign.
        PWECouponsActivity.payNext("34675.0")
        run("wait 3000", "tap payButton", "wait 1000")
        assertEquals(ActivityPaymentSuccess::class.java, screen.javaClass)
        assertEquals("₹34675.0", text(R.id.amountText))
        // Home asks for the state: the loan is still active.
        run("tap homeButton", "wait 1000")
        assertEquals(ActivityRepayment::class.java, screen.javaClass)
    }

    @Test
    fun thePaymentScreenHandsItsKeyToTheKitAndToastsTheAnswer() {
        signedIn("9876500113", "ACTIVE")
        run("wait 3000")
        // Started directly, since no tap in the flow leads to this screen.
        screen.startActivity(Intent(screen, PaymentActivity::class.java))
        run("wait 100", "type amountInput KEY-1", "tap btnContinue", "wait 100")
        assertEquals(PaymentActivity::class.java, screen.javaClass)
        // The activity stays open, and the cancellation is only toasted.
        assertEquals("Payment Cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPayInTheBackendRefusesShowsItsMessageAndIsReported() {
        signedIn("9876500114", "ACTIVE")
        run("wait 3000")
        // Paid in full on the pay-in page meanwhile: nothing is left to pay.
        backend.payIn("9876500114", true)
        run("tap payButton", "wait 1000")
        val dialog = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDescription)
        assertEquals("There is nothing to pay on this loan", dialog.text.toString())
        // Waits up to 5000 ms for queued events to be sent before the backend's reports are read.
        Sentry.flush(5000)
        // single fails if no report, or more than one, starts with this code and message.
        val report = backend.reports().single { it.startsWith("error report: message Payment error 105: There is nothing to pay on this loan,") }
        // Passing the report as the assertion message prints it when the context check fails.
        assertTrue(report, report.contains("\"context\":\"Payment error\""))
    }

    @Test
    fun aLoanMarkedForClosureShowsTheClosurePage() {
        signedIn("9876500115", "MARKED_FOR_CLOSURE")
        run("wait 3000")
        assertEquals(ActivityMarkForClosure::class.java, screen.javaClass)
    }
}
