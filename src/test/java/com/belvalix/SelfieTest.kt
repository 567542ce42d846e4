package com.belvalix

import ai.syvevia.faceclient.ui.DTFaceActivity
import android.view.View
import com.belvalix.ui.LoanStepsActivity
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The selfie step: the liveness screen takes the picture the phone's camera sees, the face match
 * scores it against the Aadhaar photo, and the score is sent; without the customer's face the step stays.
 */
class SelfieTest : JobTest() {
    private val mobile = "9876500008"

    /** The customer's face: the Aadhaar photo, which the backend writes to a file when it sends it. */
    private val ownFace = File(System.getProperty("java.io.tmpdir"), "aadhaar-photo-$mobile.png")

    private fun view(id: Int): View = screen.findViewById(id)!!

    private fun state() = JsonParser.parseString(backend.state(mobile)).asJsonObject

    private fun step(): String = state()["module"].asJsonObject["name"].asString

    @Test
    fun selfieIsMatchedWithTheAadhaarPhotoAndTheAppMovesOnToPersonalDetails() {
        signedIn(mobile, "selfie")
        run("wait 3000", "tap checkTermAadhar", "tap btnInitiateAadharOtp", "wait 500",
            "camera $ownFace", "wait 2000")
        assertEquals(DTFaceActivity::class.java, screen.javaClass)
        run("tap dtFsCapturePreviewImage", "wait 3000", "tap okButton", "wait 500")

        val score = JsonParser.parseString(backend.lastBody("user-kyc/capture-selfie"))
            .asJsonObject["faceMatchScore"].asInt
        assertTrue("score $score", score >= 60)
        assertEquals("personal-details", step())
        assertTrue(view(R.id.email_input).isShown)
    }

    @Test
    fun withoutTheCustomersFaceTheStepDoesNotMoveOn() {
        signedIn(mobile, "selfie")
        // no face in view: the capture button stays off; back returns to the step
        run("wait 3000", "tap checkTermAadhar", "tap btnInitiateAadharOtp", "wait 500",
            "camera stubs/camera/images/no-face.jpg", "wait 2000")
        assertFalse(view(R.id.dtFsCapturePreviewImage).isEnabled)
        run("back", "wait 500")
        assertEquals(LoanStepsActivity::class.java, screen.javaClass)
        assertTrue(view(R.id.btnInitiateAadharOtp).isEnabled)
        assertNull(backend.lastBody("user-kyc/capture-selfie"))

        // someone else's face: captured, but its score is refused; OK offers the step again
        run("tap btnInitiateAadharOtp", "wait 500", "camera stubs/camera/images/face.jpg", "wait 2000",
            "tap dtFsCapturePreviewImage", "wait 3000", "tap okButton", "wait 2000")
        val score = JsonParser.parseString(backend.lastBody("user-kyc/capture-selfie"))
            .asJsonObject["faceMatchScore"].asInt
        assertTrue("score $score", score < 60)
        assertEquals("selfie", step())
        assertEquals("WAITING_FOR_INPUT", state()["state"].asString)
        assertTrue(view(R.id.btnInitiateAadharOtp).isShown)
    }
}
