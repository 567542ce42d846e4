/*
 * Exercises the app's error handling against the in-process backend. It covers the technical-issue
 * page while the backend is interrupted, the backend's failure message in a dialog, the rejection
 * page, crash reporting through CrashHandler, and the pages opened from consent links, the
 * disbursal dialog and the number screen. This startBackend has the same name as JobTest's, so
 * JUnit runs only this one, which starts a backend with an hour-long settle time.
 */
package com.belvalix

import android.net.ConnectivityManager
import android.widget.TextView
import app.core.CrashHandler
import com.belvalix.ui.ActivityBankAccountDetails
import com.belvalix.ui.ActivityConsentTnc
import com.belvalix.ui.ActivityHelpCenter
import com.belvalix.ui.ActivityLoanRejection
import com.belvalix.ui.ActivityLoanSelecter
import com.belvalix.ui.ActivityOpenBankingTnc
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityTechnicalIssue
import com.belvalix.ui.MobileNumberActivity
import com.belvalix.ui.SplashActivity
import com.belvalix.ui.WebViewActivity
import io.sentry.Sentry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.Backend

/** The error pages and error reporting; the pages the screens open. */
class ErrorPagesTest : JobTest() {
    companion object {
        /** As JobTest's, but a disbursal stays in progress until a test settles it. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = Backend.start("--processing-ms", "0", "--settle-ms", "3600000")
            System.setProperty("belvalix.endpoint", backend.url())
        }
    }

    /**
     * Clearing the interruption after each test, even a failed one, lets later tests reach a
     * responding backend.
     */
    @After
    fun backendBack() = backend.setInterrupted(false)

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDescription).text.toString()

    /** Signs in through the number and OTP screens with the OTP the backend sent. */
    private fun signInWithOtp(mobile: String) {
        // Requests a code for the number, then reads the OTP the backend generated for it.
        run("wait 3000", "type etMobileNumber $mobile", "tap checkboxConfirm", "tap tvSendACode", "wait 1000")
        val otp = backend.lastLoginOtp(mobile)
        // Types one OTP character per box from etOtp1 to etOtp4; for example, 4821 becomes type
        // etOtp1 4 through type etOtp4 1.
        run(*Array(4) { "type etOtp${it + 1} ${otp[it]}" }, "tap tvContinue", "wait 2000")
    }

    @Test
    fun anInterruptedBackendShowsTheTechnicalIssuePageUntilItIsBack() {
        signedIn("9876500121", "ACTIVE")
        // Interrupting the backend after sign-in makes the first launch land on the
        // technical-issue page.
        backend.setInterrupted(true)
        run("wait 3000")
        assertEquals(ActivityTechnicalIssue::class.java, screen.javaClass)

        // Offline, trying again asks nothing.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = cm.getNetworkCapabilities(cm.activeNetwork)
        // Empty network capabilities make the device look offline; the saved capabilities are put
        // back afterwards.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        run("tap btn_try_again")
        assertEquals(screen.getString(R.string.no_internet),
            screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)

        run("tap btn_try_again", "wait 1000")
        // Back online but with the backend still interrupted, a retry stays on the technical-issue
        // page.
        assertEquals(ActivityTechnicalIssue::class.java, screen.javaClass)
        backend.setInterrupted(false)
        run("tap btn_try_again", "wait 2000")
        assertEquals(ActivityRepayment::class.java, screen.javaClass)
    }

    @Test
    fun errorRecoveryShowsTheBackendsMessageAndRetryReportsTheModuleError() {
        signedIn("9876500122", "capture-bank-details")
        backend.fail("9876500122", "The bank did not answer")
        backend.setInterrupted(true)
        run("wait 3000")
        backend.setInterrupted(false)
        run("tap btn_try_again", "wait 1000")
        assertEquals("The bank did not answer", dialogText())

        run("tap okButton", "wait 2000")
        // Dismissing the dialog leaves the module waiting for input, and the app opens the
        // bank-details form.
        assertTrue(backend.state("9876500122").contains("WAITING_FOR_INPUT"))
        assertEquals(ActivityBankAccountDetails::class.java, screen.javaClass)
    }

    @Test
    fun aTerminatedApplicationShowsTheRejectionPage() {
        signedIn("9876500123", "REJECTED")
        run("wait 3000")
        assertEquals(ActivityLoanRejection::class.java, screen.javaClass)
        run("tap rejectButton")
        assertNull(phone.topActivity())
    }

    @Test
    fun anUncaughtExceptionIsReportedThroughTheCrashHandlerWithTheUsersId() {
        // The userId stored in AppPrefs is expected inside the crash report's JSON.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", 0).edit().putString("userId", "U-77").commit()
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        val crash = Thread { throw IllegalStateException("boom") }
        crash.start()
        crash.join()
        // The crash runs on its own thread so the default handler receives it. Sentry.flush then
        // waits up to five seconds for the report to reach the backend.
        Sentry.flush(5000)
        val report = backend.reports().single { it.startsWith("error report: java.lang.IllegalStateException: boom,") }
        assertTrue(report, report.contains("\"userId\":\"U-77\""))
    }

    @Test
    fun aReportedCrashIsPassedOnToThePreviousHandler() {
        val passedOn = mutableListOf<Throwable>()
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        // The recording handler is installed only while CrashHandler is built, so that
        // CrashHandler takes it as the previous handler. The finally block restores whatever
        // handler was installed before.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        val handler = try {
            CrashHandler(RuntimeEnvironment.getApplication() as BelvaLixApp)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed)
        }
        val crash = IllegalStateException("passed on")
        handler.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf<Throwable>(crash), passedOn)
    }

    @Test
    fun theOtpScreensErrorRetryReportsTheStepAndOpensTheHelpPage() {
        // This customer is seeded without a stored token, so sign-in goes through the number and
        // OTP screens.
        backend.seed("9876500124", "capture-bank-details")
        backend.fail("9876500124", "The bank did not answer")
        signInWithOtp("9876500124")
        assertEquals("The bank did not answer", dialogText())
        run("tap okButton", "wait 1000")
        assertTrue(backend.state("9876500124").contains("WAITING_FOR_INPUT"))
        // From the OTP screen, dismissing the error dialog opens the help center instead of the
        // step's form.
        assertEquals(ActivityHelpCenter::class.java, screen.javaClass)
    }

    @Test
    fun theOfferConsentLinksOpenTheTermsPages() {
        signedIn("9876500125", "loan-offer-display")
        run("wait 3000")
        assertEquals(ActivityLoanSelecter::class.java, screen.javaClass)
        run("link offer_consent " + screen.getString(R.string.open_banking_tncs), "wait 100")
        assertEquals(ActivityOpenBankingTnc::class.java, screen.javaClass)
        run("back", "link offer_consent " + screen.getString(R.string.consent_tncs), "wait 100")
        assertEquals(ActivityConsentTnc::class.java, screen.javaClass)
    }

    @Test
    fun theDisbursalPagesLoanClosedDialogOpensTheStartPage() {
        signedIn("9876500126", "external-fund-transfer")
        run("wait 3000")
        // Moving the loan to CLOSED after the disbursal page is shown makes the next confirm show
        // the loan-closed dialog, and its OK returns to the splash page.
        backend.seed("9876500126", "CLOSED")
        run("tap confirm_button", "wait 1000", "tap okButton", "wait 100")
        assertEquals(SplashActivity::class.java, screen.javaClass)
    }

    @Test
    fun theNumberScreenOpensAPageItIsGivenInTheWebView() {
        run("wait 3000")
        (screen as MobileNumberActivity).viewModel.setOpenUrl(backend.url() + "help")
        run("wait 100")
        assertEquals(WebViewActivity::class.java, screen.javaClass)
        // The web view screen is opened with the given address in its web_url extra.
        assertEquals(backend.url() + "help", screen.intent.getStringExtra("web_url"))
    }
}
