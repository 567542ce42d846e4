package com.belvalix

import android.app.Activity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.backend.Backend
import stubs.camera.ShadowYuvImage
import stubs.device.Device
import stubs.device.InterpolatorShadow
import stubs.device.PdfRendererShadow

/**
 * A job run as a user runs it: the backend stand-in in this process, the app on the device
 * stand-in, commands typed as on the device (`tap`, `type`, `wait`, ...).
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w360dp-h640dp-xhdpi",
    shadows = [
        Device.PhoneActivityShadow::class, PdfRendererShadow::class, PdfRendererShadow.PageShadow::class,
        InterpolatorShadow::class, ShadowYuvImage::class,
    ],
)
abstract class JobTest {
    companion object {
        lateinit var backend: Backend
        private var endpoint: String? = null

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = Backend.start("--processing-ms", "0", "--settle-ms", "0")
            endpoint = System.setProperty("belvalix.endpoint", backend.url())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            backend.stop()
            endpoint?.let { System.setProperty("belvalix.endpoint", it) }
        }
    }

    val phone = Device()

    /** The screen on top. */
    val screen: Activity get() = phone.topActivity()

    /** A customer who signed in earlier and whose application is at [step] (a module name or loan state). */
    fun signedIn(mobile: String, step: String) {
        val token = backend.seed(mobile, step)
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Activity.MODE_PRIVATE).edit()
            .putString("xcc-auth", token).putBoolean("user_logged_in", true)
            .putString("customer_mobile_number", mobile).apply()
    }

    /** Boots the phone (the launcher activity) and performs [lines], one device command each. */
    fun run(vararg lines: String) {
        if (phone.topActivity() == null) phone.boot()
        lines.forEach(phone::perform)
    }
}
