/*
 * Builds the ApiRepository from the application's generated singleton component. It checks that a
 * call made without a token returns an ErrorResult with a generic message and no response code.
 */
package api

import app.core.ErrorReporter
import app.di.SingletonComponentImpl
import com.belvalix.JobTest
import com.belvalix.models.UpdatePANRequest
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // threadGuardProvider's instance is cast, so setup fails with a ClassCastException if that
        // provider yields another type.
        repository = component.threadGuardProvider.get() as ApiRepository
    }

    @Test
    fun aCallWithoutATokenIsNotSent() = runBlocking {
        // The repository answers alone, with no code.
        val skipped = repository.fetchPan(null, UpdatePANRequest("ABCPK1234F")) as ErrorResult
        // The cast above fails the test if fetchPan with a null token returns any other result
        // type.
        assertEquals("Something went wrong", skipped.responseMessage)
        assertNull(skipped.responseCode)
    }
}
