/*
 * Walks a customer through the KYC steps of the loan screen against the in-process backend,
 * checking after each action which module the backend records. It covers PAN entry and
 * confirmation, Aadhaar offline KYC with captcha and OTP, the DigiLocker return link, personal
 * details and the selfie path. It also covers the refusals of a malformed PAN, a wrong captcha and
 * a wrong OTP. Two tests recreate the activity mid-step to check that a pending submit, or the OTP
 * view, survives.
 */
package com.belvalix

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.belvalix.ui.ActivityLoanSelecter
import com.belvalix.ui.DigilockerStatusActivity
import com.belvalix.ui.LoanStepsActivity
import com.belvalix.ui.WebViewActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The KYC steps inside LoanStepsActivity: PAN, Aadhaar offline KYC, DigiLocker and personal
 * details; the refused inputs: a malformed PAN, a wrong captcha or OTP.
 */
class KycTest : JobTest() {

    /** The customer's step on the server. */
    private fun step(mobile: String): String =
        JsonParser.parseString(backend.state(mobile)).asJsonObject["module"].asJsonObject["name"].asString

    private val snackbar = com.google.android.material.R.id.snackbar_text

    private fun text(id: Int): String = screen.findViewById<TextView>(id)!!.text.toString()

    private fun dialogText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDescription)!!.text.toString()

    /**
     * Turns an OTP into one type command per digit, numbered from 1; for example, 482913 gives
     * type otpDigit1 4 through type otpDigit6 3.
     */
    private fun otpDigits(otp: String) = otp.mapIndexed { i, digit -> "type otpDigit${i + 1} $digit" }.toTypedArray()

    @Test
    fun malformedPanIsRefusedAGoodOneIsShownAndConfirmed() {
        signedIn("9876510001", "fetch-pan")
        // ABCDE1234F and ABCPE1234F differ only in the fourth character. The first is refused by
        // the app, and the step stays at fetch-pan.
        run("wait 3000", "type panInput ABCDE1234F", "tap panConsentCheckBox", "tap panSubmitButton", "wait 1000")
        assertEquals("Please enter a valid PAN, for example ABCPE1234F.", text(snackbar))
        assertEquals("fetch-pan", step("9876510001"))

        run("type panInput ABCPE1234F", "tap panSubmitButton", "wait 2000")
        assertEquals("confirm-pan", step("9876510001"))
        // The masked PAN shows six asterisks and then the last four characters.
        assertEquals("******234F", text(R.id.tv_pan))
        assertNotEquals("", text(R.id.tv_name))

        // Going back from confirm-pan returns the server to fetch-pan, so the form is filled
        // again, consent included.
        run("tap btnBack", "wait 2000")
        assertEquals("fetch-pan", step("9876510001"))
        run("type panInput ABCPE1234F", "tap panConsentCheckBox", "tap panSubmitButton", "wait 2000",
            "tap btn_confirm", "wait 2000")
        assertEquals("init-okyc", step("9876510001"))
        // Confirming the PAN moves the customer to init-okyc, shown as step 2 of 4.
        assertEquals("2/4 Steps", text(R.id.tvStep))
    }

    @Test
    fun aadhaarIsVerifiedWithCaptchaAndOtpThenConfirmed() {
        val mobile = "9876510002"
        signedIn(mobile, "init-okyc")
        // Refreshing first makes the captcha that lastCaptcha returns the one on screen.
        run("wait 3000", "tap refreshCaptchaImage", "wait 1000")
        run("type aadhaarInput 234123412346", "type captchaInput ${backend.lastCaptcha(mobile)}",
            "tap termsCheckBox", "tap sendOtpButton", "wait 2000")
        assertEquals("authenticate-okyc", step(mobile))

        // Back from the OTP step returns to init-okyc, so a fresh captcha is read and the OTP is
        // sent again before it is verified.
        run("tap btnBack", "wait 2000")
        assertEquals("init-okyc", step(mobile))
        run("type aadhaarInput 234123412346", "type captchaInput ${backend.lastCaptcha(mobile)}",
            "tap termsCheckBox", "tap sendOtpButton", "wait 2000")
        run(*otpDigits(backend.lastAadhaarOtp(mobile)), "tap verifyOtpButton", "wait 2000")
        assertEquals("aadhaar-details-display", step(mobile))
        // Eight asterisks cover the first eight of the twelve Aadhaar digits.
        assertEquals("********2346", text(R.id.aadhaarNumberText))

        run("tap aadhaarConsentCheckBox", "tap aadhaarConfirmButton", "wait 2000")
        assertEquals("selfie", step(mobile))
        assertEquals("3/4 Steps", text(R.id.tvStep))
    }

    @Test
    fun digilockerSuccessLinkReturnsToTheAppAndIsConfirmed() {
        val mobile = "9876510003"
        // The backend is set to let this customer's DigiLocker flow succeed before sign-in.
        backend.setDigilocker(mobile, true)
        signedIn(mobile, "digilocker-redirect")
        run("wait 3000", "tap digilocker_button", "wait 1000")
        assertEquals(WebViewActivity::class.java, screen.javaClass)

        val page = screen.findViewById<WebView>(R.id.web_view)!!.url
        // Adding the success path and status=success to the web view's current address brings up
        // the DigiLocker status screen.
        run("url $page/successfull_digilocker_kyc?status=success", "wait 1000")
        assertEquals(DigilockerStatusActivity::class.java, screen.javaClass)
        run("tap btn_try_again", "wait 2000")
        assertEquals("aadhaar-details-display", step(mobile))
        assertEquals(LoanStepsActivity::class.java, screen.javaClass)
        assertNotEquals("", text(R.id.aadhaarName))
    }

    @Test
    fun personalDetailsAreSubmittedWithAVerifiedEmail() {
        signedIn("9876510004", "personal-details")
        run("wait 3000", "type email_input nisha.easwaran@example.com", "type reference_name_one Ravi Kumar",
            "type reference_mobile_one 9123456780", "type reference_name_two Asha Rao",
            "type reference_mobile_two 9123456781", "tap consent_details", "tap consent_references",
            "tap verify_email_button", "wait 1000")
        // submit stays off while the details are being sent
        val submit = screen.findViewById<View>(R.id.submit_button)!!
        // The click is made directly rather than through run, so the button can be checked before
        // any wait lets the request finish.
        submit.performClick()
        assertFalse(submit.isEnabled)
        run("wait 2000")
        assertEquals("loan-offer-display", step("9876510004"))
        assertEquals(ActivityLoanSelecter::class.java, screen.javaClass)
    }

    @Test
    fun wrongCaptchaAndWrongAadhaarOtpAreRefused() {
        val mobile = "9876510005"
        signedIn(mobile, "init-okyc")
        run("wait 3000")
        val captcha = backend.lastCaptcha(mobile)
        // Prefixing X to the issued captcha guarantees a mismatch.
        run("type aadhaarInput 234123412346", "type captchaInput X$captcha", "tap termsCheckBox",
            "tap sendOtpButton", "wait 2000")
        assertEquals("The captcha text does not match the image. Try again with a new captcha.", dialogText())
        run("tap okButton", "wait 2000")
        assertEquals("init-okyc", step(mobile))
        // Dismissing the refusal issues a new captcha, so the latest value differs from the old
        // one.
        assertNotEquals(captcha, backend.lastCaptcha(mobile))

        // the new captcha is accepted; a wrong OTP is refused, and after OK the same OTP still counts
        run("type captchaInput ${backend.lastCaptcha(mobile)}", "tap sendOtpButton", "wait 2000")
        val otp = backend.lastAadhaarOtp(mobile)
        // The wrong OTP is whichever of 111111 and 222222 differs from the real one, so it can
        // never be right by chance.
        run(*otpDigits(if (otp == "111111") "222222" else "111111"), "tap verifyOtpButton", "wait 2000")
        assertEquals("The OTP is incorrect. Check it and try again.", dialogText())
        assertEquals("authenticate-okyc", step(mobile))
        // Retrying with the real OTP after the refusal shows that the first OTP still counts.
        run("tap okButton", "wait 2000", *otpDigits(otp), "tap verifyOtpButton", "wait 2000")
        assertEquals("aadhaar-details-display", step(mobile))
    }

    @Test
    fun personalDetailsAfterTheSelfieAreSentWhileThePhoneTurns() {
        val mobile = "9876500008"
        signedIn(mobile, "selfie")
        // Passes the selfie step first: the Aadhaar OTP start, a camera frame from a
        // temp-directory file named after the mobile number, the preview tap and OK on the result
        // dialog.
        run("wait 3000", "tap checkTermAadhar", "tap btnInitiateAadharOtp", "wait 500",
            "camera ${File(System.getProperty("java.io.tmpdir"), "aadhaar-photo-$mobile.png")}", "wait 2000",
            "tap dtFsCapturePreviewImage", "wait 3000", "tap okButton", "wait 1000")
        run("type email_input nisha.easwaran@example.com", "type reference_name_one Ravi Kumar",
            "type reference_mobile_one 9123456780", "type reference_name_two Asha Rao",
            "type reference_mobile_two 9123456781", "tap consent_details", "tap consent_references",
            "tap verify_email_button", "wait 1000")

        // the phone turns while the details are being sent: the screen is re-created
        screen.findViewById<View>(R.id.submit_button)!!.performClick()
        // recreate follows the click with no wait in between, so the submission is still in flight
        // when the activity is rebuilt. The assertions then show it still completes.
        screen.recreate()
        run("wait 2000")
        assertEquals("loan-offer-display", step(mobile))
        assertEquals(ActivityLoanSelecter::class.java, screen.javaClass)
    }

    @Test
    fun theAadhaarOtpStepStaysWhenThePhoneTurns() {
        val mobile = "9876510007"
        signedIn(mobile, "init-okyc")
        run("wait 3000")
        run("type aadhaarInput 234123412346", "type captchaInput ${backend.lastCaptcha(mobile)}",
            "tap termsCheckBox", "tap sendOtpButton", "wait 2000")
        assertEquals("authenticate-okyc", step(mobile))

        // the phone turns: the screen is re-created and shows the OTP step again
        screen.recreate()
        run("wait 1000")
        // The resumed LoanStepsActivity is found through the lifecycle monitor, and single fails
        // unless exactly one matches.
        val turned = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
            .single { it is LoanStepsActivity }
        assertTrue(turned.findViewById<View>(R.id.otpDigit1)?.isShown == true)
    }
}
