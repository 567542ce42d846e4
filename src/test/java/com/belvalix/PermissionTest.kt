/*
 * Checks the permission screen: the consent checkbox must be ticked before enabling, and the
 * emulated phone's location fix is sent to the backend only when usable. With a sent fix the app
 * moves to the loan steps at the PAN step. Without consent, or with a refused fix, the backend
 * records no location.
 */
package com.belvalix

import android.Manifest
import android.content.pm.PackageManager
import android.widget.TextView
import app.kyc.PanVerificationFragment
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.ui.PermissionActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The permission screen sends the phone's location and opens the KYC steps where the backend says. */
class PermissionTest : JobTest() {
    @Test
    fun grantedPermissionsSendTheLocationAndOpenThePanStep() {
        signedIn("9876500041", "create-customer")
        run("wait 3000", "tap apply_button", "wait 2000")
        assertEquals(PermissionActivity::class.java, screen.javaClass)

        run("tap confirmCheckbox", "tap btnEnable", "location 12.97 77.59", "wait 6000")

        // Compared within 1e-9, so the coordinates must arrive unrounded.
        assertArrayEquals(doubleArrayOf(12.97, 77.59), backend.lastLocation("9876500041"), 1e-9)
        val steps = screen as LoanStepsActivity
        // The step counter reads 1/4 for the PAN step.
        assertEquals("1/4 Steps", steps.findViewById<TextView>(R.id.tvStep).text.toString())
        assertTrue(steps.supportFragmentManager.findFragmentById(R.id.container) is PanVerificationFragment)
    }

    @Test
    fun noConsentOrNoUsableFixSendsNothing() {
        signedIn("9876500042", "external-bre0")
        run("wait 3000", "tap btnEnable")
        // Enable without the checkbox only shows the terms snackbar; no permission is requested,
        // so fine location stays denied.
        assertEquals(
            screen.getString(R.string.msg_permission_tnc),
            screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
        )
        assertEquals(
            PackageManager.PERMISSION_DENIED,
            screen.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        )

        // Only positive coordinates are sent; a later fix still goes through.
        run("tap confirmCheckbox", "tap btnEnable", "location -33.92 18.42", "wait 3000")
        // A negative latitude is refused with a toast, and nothing is recorded for this mobile.
        assertEquals(screen.getString(R.string.unable_to_get_location), ShadowToast.getTextOfLatestToast())
        assertNull(backend.lastLocation("9876500042"))
        // A second, positive fix on the same screen is still sent and opens the steps.
        run("location 28.61 77.21", "wait 6000")
        assertEquals(LoanStepsActivity::class.java, screen.javaClass)
    }
}
