package com.belvalix

import app.core.CrashHandler
import app.core.ErrorReporter
import com.belvalix.utils.IpManager
import data.Analytics
import io.sentry.android.core.performance.AppStartMetrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The application starts from its manifest, with its one endpoint setting pointed at the backend stand-in. */
class AppStartTest : JobTest() {

    @Test
    fun applicationStartsAndFetchesThePublicIpFromTheEndpoint() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BelvaLixApp)
        assertNotNull(Analytics.firebaseAnalytics)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        assertEquals(app, ErrorReporter.appContext)
        // onApplicationPostCreate, the last call of onCreate, closes the span its start opened
        assertTrue(AppStartMetrics.getInstance().applicationOnCreateTimeSpan.hasStopped())

        // the backend stand-in answers the lookup with the caller's address
        val deadline = System.currentTimeMillis() + 10_000
        while (IpManager.cachedPublicIp != "127.0.0.1" && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("127.0.0.1", IpManager.cachedPublicIp)
    }
}
