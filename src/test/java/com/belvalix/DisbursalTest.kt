/*
 * Checks the final disbursal screen while a transfer is pending, and what follows when the backend
 * settles it or fails it. The backend is restarted with an hour-long settle time, so a transfer
 * never completes by itself and each test moves it on.
 */
package com.belvalix

import android.view.View
import android.widget.TextView
import com.belvalix.ui.ActivityFinalDisbursal
import com.belvalix.ui.ActivityRepayment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** The disbursal page while the money is on its way, and after. */
class DisbursalTest : JobTest() {
    companion object {
        /** The transfer takes until the test settles it. */
        @JvmStatic
        @BeforeClass
        fun slowTransfer() {
            // JUnit runs JobTest's @BeforeClass before this one, so the backend that method
            // started is stopped and replaced. The endpoint property is then pointed at the new
            // backend.
            JobTest.backend.stop()
            JobTest.backend = Backend.start("--processing-ms", "0", "--settle-ms", "3600000")
            System.setProperty("belvalix.endpoint", JobTest.backend.url())
        }
    }

    /**
     * A pending transfer shows the processing animation and the notify_final_disbursal message,
     * with the approved animation hidden.
     */
    private fun showsProcessing() {
        assertEquals(ActivityFinalDisbursal::class.java, screen.javaClass)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lottie_process).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.lottie_approved).visibility)
        assertEquals(screen.getString(R.string.notify_final_disbursal),
            screen.findViewById<TextView>(R.id.tv_status_message).text.toString())
    }

    @Test
    fun processingUntilDisbursedThenRepayment() {
        signedIn("9876530001", "external-fund-transfer")
        run("wait 3000")
        showsProcessing()
        run("tap confirm_button", "wait 2000")
        // Confirming while the transfer is still pending keeps the processing page.
        showsProcessing()
        backend.settle("9876530001")
        run("tap confirm_button", "wait 3000")
        assertEquals(ActivityRepayment::class.java, screen.javaClass)
    }

    @Test
    fun failedTransferIsReportedThenAwaitedAgain() {
        signedIn("9876530002", "external-fund-transfer")
        run("wait 3000")
        backend.fail("9876530002", "The bank returned the transfer.")
        run("tap confirm_button", "wait 2000")
        assertEquals("The bank returned the transfer.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDescription).text.toString())
        run("tap okButton", "wait 2000")
        showsProcessing()
        assertTrue(backend.state("9876530002").contains("\"WAITING_FOR_INPUT\""))
    }
}
