/*
 * Covers the app's start. The splash sends a new user to the mobile number screen and routes a
 * signed-in one by the backend's workflow state; it stops for a forced update, a rooted phone or a
 * failed step. The sign-in tests type a number, tick consent, read the OTP the backend sent and
 * type it one digit per box. They then check the token and mobile number saved in AppPrefs.
 * Dialogs are found by fragment tag and snackbars by walking the view tree, while the network and
 * the looper clock are driven through Robolectric shadows.
 */
package com.belvalix

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.core.AttemptsDialog
import app.ui.callbacks.MessageDialogFragment
import com.belvalix.ui.ActivityWelcome
import com.belvalix.ui.DashboardActivity
import com.belvalix.ui.MobileNumberActivity
import com.belvalix.ui.OTPActivity
import com.belvalix.ui.PermissionActivity
import com.belvalix.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Start, sign-in and opening an application. */
class StartTest : JobTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preferences file the app saves the token and mobile number to after sign-in.
     */
    private val prefs get() = app.getSharedPreferences("AppPrefs", Activity.MODE_PRIVATE)

    /** The text of the newest snackbar on screen. */
    private fun snackbar(): String? {
        // Flattens the view tree depth first into its leaf views; the last snackbar text in that
        // order is returned, or null when there is none.
        fun views(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)
        return views(screen.window.decorView).lastOrNull { it.id == com.google.android.material.R.id.snackbar_text }
            ?.let { (it as TextView).text.toString() }
    }

    /**
     * Null when no fragment has the tag; a fragment of another type throws on the cast.
     */
    private fun dialog(tag: String) =
        (screen as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun typeOtp(otp: String) = run(*otp.mapIndexed { i, d -> "type etOtp${i + 1} $d" }.toTypedArray())

    @Test
    fun newUserIsAskedForTheMobileNumber() {
        // No one is signed in, so the splash asks for the mobile number.
        run("wait 3000")
        assertEquals(MobileNumberActivity::class.java, screen.javaClass)
    }

    @Test
    fun signedInUserIsRoutedByTheWorkflowState() {
        signedIn("9876500001", "external-bre0")
        run("wait 3000")
        assertEquals(PermissionActivity::class.java, screen.javaClass)
    }

    @Test
    fun aMinimumVersionAboveTheAppsAsksForTheUpdate() {
        // 9.0.0 is above the app's version, so the splash shows the forced update dialog.
        backend.setMinVersion("9.0.0")
        try {
            run("wait 3000")
            assertEquals(SplashActivity::class.java, screen.javaClass)
            val update = dialog("MessageDialogFragment") as MessageDialogFragment
            assertTrue(update.forceUpdate)
            assertEquals(app.getString(R.string.force_update_title), update.title)
        } finally {
            // Restored in finally so later tests see 1.0.0 even when an assertion fails.
            backend.setMinVersion("1.0.0")
        }
    }

    @Test
    fun aRootedPhoneIsTurnedAway() {
        // With this package installed the app treats the phone as rooted, as the refusal below
        // shows.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        run("wait 3000")
        val refusal = dialog("OtpErrorDialog") as AttemptsDialog
        assertEquals("If your Device is rooted, cancel it and try again.", refusal.messageText)
        run("tap okButton")
        // After OK no activity is left, so the app has closed.
        assertNull(phone.topActivity())
    }

    @Test
    fun aFailedStepsRetryReportsTheErrorAndGoesOnToTheStep() {
        signedIn("9876500006", "external-bre0")
        // Makes the backend report the step as failed with this message.
        backend.fail("9876500006", "The bureau did not answer")
        run("wait 3000")
        assertEquals("The bureau did not answer", (dialog("OtpErrorDialog") as AttemptsDialog).messageText)
        // After OK the app still goes on to the step's screen.
        run("tap okButton", "wait 2000")
        assertEquals(PermissionActivity::class.java, screen.javaClass)
    }

    @Test
    fun newUserSignsInWithTheOtpTheBackendSent() {
        val mobile = "9876500002"
        // Number, consent and send code, in this order, open the OTP screen.
        run("wait 3000", "type etMobileNumber $mobile", "tap checkboxConfirm", "tap tvSendACode", "wait 2000")
        assertEquals(OTPActivity::class.java, screen.javaClass)
        typeOtp(backend.lastLoginOtp(mobile))
        run("tap tvContinue", "wait 2000")
        assertEquals(ActivityWelcome::class.java, screen.javaClass)
        // The saved token must equal the backend's token for this mobile.
        assertEquals(backend.token(mobile), prefs.getString("xcc-auth", null))
        assertEquals(mobile, prefs.getString("customer_mobile_number", null))
    }

    @Test
    fun signInRefusesBadInputAndResendsTheOtpAfterTheTimer() {
        val mobile = "9876500003"
        // An empty number is refused before consent is checked.
        run("wait 3000", "tap checkboxConfirm", "tap tvSendACode")
        assertEquals(app.getString(R.string.invalid_mobile_number), snackbar())
        // A five-digit number is refused as well.
        run("type etMobileNumber 98765", "tap tvSendACode")
        assertEquals(app.getString(R.string.invalid_mobile_number), snackbar())
        // The checkbox was ticked above, so this tap clears it and the send is refused for want of
        // consent.
        run("type etMobileNumber $mobile", "tap checkboxConfirm", "tap tvSendACode")
        assertEquals(app.getString(R.string.consent_required), snackbar())
        assertEquals(MobileNumberActivity::class.java, screen.javaClass)

        // Ticks consent again, so the code is sent.
        run("tap checkboxConfirm", "tap tvSendACode", "wait 2000")
        val sent = backend.lastLoginOtp(mobile)
        // A single digit is refused with a snackbar before any request.
        run("type etOtp1 ${sent[0]}", "tap tvContinue")
        assertEquals(app.getString(R.string.error_invalid_otp), snackbar())
        // Each digit is raised by one, wrapping 9 to 0, so 1290 becomes 2301 and can never match
        // the sent code.
        typeOtp(sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        run("tap tvContinue", "wait 2000")
        val wrong = dialog("OtpErrorDialog") as AttemptsDialog
        assertEquals(app.getString(R.string.login_error_message), wrong.titleText)
        run("tap okButton")
        // A wrong OTP saves no token.
        assertNull(prefs.getString("xcc-auth", null))

        // Resend stays off until the timer ends.
        assertFalse(screen.findViewById<TextView>(R.id.tvResendCode).isEnabled)
        // Advances the main looper's clock by 30 seconds, which ends the resend timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        run("tap tvResendCode", "wait 2000")
        assertEquals("OTP ReSent!", snackbar())
        // The resent OTP is the backend's newest one for this mobile.
        typeOtp(backend.lastLoginOtp(mobile))
        run("tap tvContinue", "wait 2000")
        assertEquals(ActivityWelcome::class.java, screen.javaClass)
    }

    @Test
    fun continueTappedOfflineCanBeTappedAgainOnceOnline() {
        val mobile = "9876500007"
        run("wait 3000", "type etMobileNumber $mobile", "tap checkboxConfirm", "tap tvSendACode", "wait 2000")
        // Keeps the current capabilities so they can be restored below.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val online = cm.getNetworkCapabilities(cm.activeNetwork)
        // Empty capabilities make the active network look offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        typeOtp(backend.lastLoginOtp(mobile))
        run("tap tvContinue")
        assertEquals(app.getString(R.string.no_internet_connection_message), snackbar())

        // Restores the saved capabilities, and the same button then works.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        run("tap tvContinue", "wait 2000")
        assertEquals(ActivityWelcome::class.java, screen.javaClass)
    }

    @Test
    fun welcomeContinueOpensTheApplication() {
        signedIn("9876500004", "create-customer")
        run("wait 3000")
        assertEquals(ActivityWelcome::class.java, screen.javaClass)
        run("tap apply_button", "wait 2000")
        assertEquals(PermissionActivity::class.java, screen.javaClass)
        // Applying moves the backend's state on to external-bre0.
        assertTrue(backend.state("9876500004").contains("external-bre0"))
    }

    @Test
    fun dashboardButtonOpensTheApplication() {
        signedIn("9876500005", "create-customer")
        run("wait 3000")
        // Opens the dashboard directly to test its apply button.
        screen.startActivity(Intent(screen, DashboardActivity::class.java))
        run("wait 100", "tap btnDashboardApply", "wait 2000")
        assertEquals(PermissionActivity::class.java, screen.javaClass)
        assertTrue(backend.state("9876500005").contains("external-bre0"))
    }
}
