package com.belvalix

import android.content.Intent
import app.core.CrashHandler
import app.core.ErrorReporter
import com.belvalix.utils.IpManager
import com.sun.net.httpserver.HttpServer
import data.Analytics
import io.sentry.android.core.performance.AppStartMetrics
import java.net.InetSocketAddress
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The application starts from its manifest, with its one endpoint setting pointed at this machine. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        private lateinit var ipLookup: HttpServer
        private var endpointBefore: String? = null

        /** Answers the public-IP lookup as its service does: `GET /?format=json` → `{"ip": ...}`. */
        @JvmStatic
        @BeforeClass
        fun startIpLookup() {
            ipLookup = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            ipLookup.createContext("/") { exchange ->
                val body = if (exchange.requestURI.query == "format=json") """{"ip":"198.51.100.7"}""" else "{}"
                exchange.sendResponseHeaders(200, body.length.toLong())
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            ipLookup.start()
            endpointBefore = System.getProperty("belvalix.endpoint")
            System.setProperty("belvalix.endpoint", "http://127.0.0.1:${ipLookup.address.port}/")
        }

        @JvmStatic
        @AfterClass
        fun stopIpLookup() {
            if (endpointBefore == null) System.clearProperty("belvalix.endpoint") else System.setProperty("belvalix.endpoint", endpointBefore!!)
            ipLookup.stop(0)
        }
    }

    @Test
    fun applicationStartsAndFetchesThePublicIpFromTheEndpoint() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BelvaLixApp)
        assertNotNull(Analytics.firebaseAnalytics)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        assertEquals(app, ErrorReporter.appContext)
        // onApplicationPostCreate, the last call of onCreate, closes the span its start opened
        assertTrue(AppStartMetrics.getInstance().applicationOnCreateTimeSpan.hasStopped())

        val deadline = System.currentTimeMillis() + 10_000
        while (IpManager.cachedPublicIp != "198.51.100.7" && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("198.51.100.7", IpManager.cachedPublicIp)
    }

    @Test
    fun launcherActivityResolvesFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val resolved = app.packageManager.resolveActivity(launcher, 0)
        assertEquals("com.belvalix.ui.SplashActivity", resolved?.activityInfo?.name)
    }
}
