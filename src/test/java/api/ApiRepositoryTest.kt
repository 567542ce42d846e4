package api

import app.core.ErrorReporter
import app.di.SingletonComponentImpl
import com.belvalix.JobTest
import com.belvalix.models.BankResponse
import com.belvalix.models.ConfirmPanRequest
import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.MobileNumberRequest
import com.belvalix.models.SubmitOTPRequest
import com.belvalix.models.UpdatePANRequest
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** ApiRepository as the app's component builds it, against the backend stand-in. */
class ApiRepositoryTest : JobTest() {
    private lateinit var repository: ApiRepository

    @Before
    fun repository() {
        val app = RuntimeEnvironment.getApplication()
        ErrorReporter.appContext = app
        val component = (app as GeneratedComponentManager<*>).generatedComponent() as SingletonComponentImpl
        repository = component.threadGuardProvider.get() as ApiRepository
    }

    private fun stateOf(result: ApiResult) =
        ((result as SuccessResult).data as CustomerStateResponse).response?.data

    @Test
    fun signInGivesTheTokenThatLaterCallsCarry() = runBlocking {
        val mobile = "9876500101"
        assertTrue(repository.initiateOtp(MobileNumberRequest(mobile, "+91")) is SuccessResult)

        val otp = backend.lastLoginOtp(mobile)
        val wrong = repository.submitOtp(SubmitOTPRequest(mobile, "+91", if (otp == "0000") "1111" else "0000", "{}"))
        assertEquals(401, (wrong as ErrorResult).responseCode)

        val signedIn = repository.submitOtp(SubmitOTPRequest(mobile, "+91", otp, "{}"))
        val token = (signedIn as SuccessResult).headers!!["xcc-auth"]
        assertEquals(backend.token(mobile), token)
        assertTrue((repository.getBanks(token) as SuccessResult).data is BankResponse)
    }

    @Test
    fun callsWithoutATokenAreRefused() = runBlocking {
        // Sent without the header: the server refuses it.
        val refused = repository.getBanks(null) as ErrorResult
        assertEquals(401, refused.responseCode)
        assertTrue(refused.responseMessage != "Something went wrong")
        // Not sent at all: the repository answers alone, with no code.
        val skipped = repository.fetchPan(null, UpdatePANRequest("ABCPK1234F")) as ErrorResult
        assertEquals("Something went wrong", skipped.responseMessage)
        assertNull(skipped.responseCode)
    }

    @Test
    fun validInputMovesTheStateOnAndInvalidInputIsRefused() = runBlocking {
        val mobile = "9876500102"
        val token = backend.seed(mobile, "fetch-pan")

        val badPan = repository.fetchPan(token, UpdatePANRequest("ABC1234")) as ErrorResult
        assertEquals(400, badPan.responseCode)
        assertTrue(badPan.responseMessage, badPan.errorBody!!.contains(badPan.responseMessage))
        assertEquals("fetch-pan", stateOf(repository.getCustomerState(token))?.module?.name)

        val pan = "ABCPK1234F"
        val fetched = stateOf(repository.fetchPan(token, UpdatePANRequest(pan)))
        assertEquals("confirm-pan", fetched?.module?.name)
        assertEquals(pan, fetched?.module?.data?.pan)

        // A step asked for out of turn: non-2xx, with the server's message.
        val outOfTurn = repository.fetchPan(token, UpdatePANRequest(pan)) as ErrorResult
        assertEquals(409, outOfTurn.responseCode)
        assertTrue(outOfTurn.responseMessage, outOfTurn.responseMessage.contains("confirm-pan"))

        val confirmed = repository.confirmPan(token, ConfirmPanRequest(pan, "CONFIRMED"))
        assertEquals("init-okyc", stateOf(confirmed)?.module?.name)
    }
}
