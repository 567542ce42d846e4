/*
 * Gathers callbacks for several libraries in one class, where a constructor number picks what each
 * call does. The calls cover reading the app's package info, mapping a Double through a curve,
 * choosing a Gson object constructor, reading a Firebase version string, configuring Sentry,
 * making an id or a foreground flag, a clock and a failure hook. Every switch has a default
 * branch, so an unlisted number still returns a result.
 */
package app.support

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock

import com.belvalix.BelvaLixApp
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor

import common.ContextReader

import io.sentry.A1_2
import io.sentry.Z1_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.h2_2
import io.sentry.l1_2
import io.sentry.r2_2
import io.sentry.t0_2
import io.sentry.x1_2

import tasks.FailureListener
import transport.ReportTransformer

import kotlin.math.pow

/**
 * Each instance serves one role chosen by variant. Every switched method reads the same number, so
 * an instance built for one role still answers the other calls through their default branches.
 */
class AppSupportAdapter(
    val variant: Int
) :
    DoubleMapper,
    ContextReader,
    x1_2,
    Z1_2,
    LibraryVersionComponent.VersionExtractor<Any?>,
    FailureListener,
    ReportTransformer,
    ObjectConstructor<Any?>,
    t0_2,
    l1_2,
    io.sentry.util.d_2,
    io.sentry.transport.f_2,
    io.sentry.android.core.util.a_2 {
    /**
     * Returns the PackageInfo for the app's own package, or null if the lookup throws. Variant 28
     * passes the flags from packages.PackageFlags.infoFlags(), and every other variant passes 0.
     */
    override fun a(ctx: Context): Any? {
        if (variant == 28) {
            return try {
                ctx.packageManager.getPackageInfo(ctx.packageName, packages.PackageFlags.infoFlags())
            } catch (_: Throwable) {
                null
            }
        }
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        } catch (_: Throwable) {
            null
        }
    }

    override fun apply(obj: Any?): Any? {
        return DataTransportCrashlyticsReportSender.a(obj as CrashlyticsReport)
    }

    override fun b(options: r2_2) {
    }

    /**
     * Maps a component through a two-piece curve and uses copySign to keep its sign, so negative
     * inputs are mirrored. Variants other than 1 and 2 return the input unchanged.
     */
    override fun c(component: Double): Double {
        when (variant) {
            1 -> {
                val c = kotlin.math.abs(component)
                // Below the threshold the curve is only scaled, so 0.001 becomes 0.001 / 0.0774 ≈
                // 0.0129. Above it, 0.214 becomes (0.214^0.4167 − 0.0521) / 0.9479 ≈ 0.5.
                val linear = if (c < 0.0031308049535603718) {
                    c / 0.07739938080495357
                } else {
                    (c.pow(0.4166666666666667) - 0.05213270142180095) / 0.9478672985781991
                }
                return Math.copySign(linear, component)
            }

            2 -> {
                val c = kotlin.math.abs(component)
                // This undoes variant 1. An input of 0.5 gives (0.9479·0.5 + 0.0521)^2.4 ≈ 0.214,
                // and −0.5 gives about −0.214. Inputs under 0.04045 are only multiplied by 0.0774.
                val linear = if (c >= 0.04045) (0.9478672985781991 * c + 0.05213270142180095).pow(2.4) else c * 0.07739938080495357
                return Math.copySign(linear, component)
            }

            else -> {
                return component
            }


        }

    }

    override fun construct(): Any? {
        // Variants 13 to 20 each pick one ConstructorConstructor factory. Any other value,
        // including the 6 used for beforeSend, falls through to t().
        when (variant) {
            13 -> {
                return ConstructorConstructor.p()
            }

            14 -> {
                return ConstructorConstructor.c()
            }

            15 -> {
                return ConstructorConstructor.j()
            }

            16 -> {
                return ConstructorConstructor.a()
            }

            17 -> {
                return ConstructorConstructor.h()
            }

            18 -> {
                return ConstructorConstructor.b()
            }

            19 -> {
                return ConstructorConstructor.l()
            }

            20 -> {
                return ConstructorConstructor.r()
            }

            else -> {
                return ConstructorConstructor.t()
            }
        }

    }

    override fun e(options: h2_2) {
        val androidOptions = options as SentryAndroidOptions
        val appScope = BelvaLixApp.appScope
        // --- Core ---
        androidOptions.dsn = "https://PUBLIC_KEY@ORG_ID.ingest.us.sentry.io/PROJECT_ID"   // where events are sent
        androidOptions.isSendDefaultPii = true

        // --- Breadcrumbs and attachments ---
        androidOptions.isEnableUserInteractionBreadcrumbs = true
        androidOptions.isAttachScreenshot = true
        androidOptions.isAttachViewHierarchy = true

        // --- Session Replay ---
        androidOptions.sessionReplay.a(1.0)
        androidOptions.sessionReplay.b(0.0)

        // --- Anr (App not responding) ---
        androidOptions.isAnrEnabled = true
        androidOptions.anrTimeoutIntervalMillis = 5_000

        // --- Misc ---
        androidOptions.isDebug = false
        androidOptions.environment = "production"
        androidOptions.release = "6.0.1"
        // Variant 6 matches none of the numbered branches in this class, so this hook answers
        // every switched method through its default path.
        androidOptions.beforeSend = AppSupportAdapter(
            6
        )
    }

    override fun extract(param: Any?): String {
        // Variants 7, 8 and 9 pick c, b and d, and any other value picks a. In every case param
        // must be a Context, or the cast throws.
        when (variant) {
            7 -> {
                return FirebaseCommonRegistrar.c(
                    param as Context
                )
            }

            8 -> {
                return FirebaseCommonRegistrar.b(
                    param as Context
                )
            }

            9 -> {
                return FirebaseCommonRegistrar.d(
                    param as Context
                )
            }

            else -> {
                return FirebaseCommonRegistrar.a(
                    param as Context
                )
            }
        }

    }

    override fun f(): Any? {
        when (variant) {
            24 -> {
                return A1_2()
            }

            25 -> {
                // builds a 16-character id from 8 random bytes; byte 6 gets 0x4 in its high nibble
                val random = io.sentry.util.i_2.a()
                val bytes = ByteArray(8)
                random.b(bytes)
                // For example, 0xA7 keeps its low nibble 7 and becomes 0x47.
                bytes[6] = ((bytes[6].toInt() and 0xf) or 0x40).toByte()
                var value = 0L
                for (index in 0 until 8) {
                    // Bytes are packed big-endian. The 0xff mask stops a negative byte such as -1
                    // from sign-extending and overwriting the higher bytes already shifted in.
                    value = (value shl 8) or (bytes[index].toLong() and 0xffL)
                }
                val chars = CharArray(16)
                io.sentry.util.l.a(chars, value)
                return String(chars)
            }

            else -> {
                return try {
                    // getMyMemoryState fills in the info for the calling process, so the result is
                    // true only when this app is in the foreground. Any Throwable gives false.
                    val appProcessInfo: ActivityManager.RunningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
                    ActivityManager.getMyMemoryState(appProcessInfo)
                    appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                } catch (e: Throwable) {
                    false
                }
            }
        }

    }

    override fun g(): Any? {
        return null
    }

    override fun getCurrentTimeMillis(): Long {
        // uptimeMillis counts from boot and pauses during deep sleep, so these values can only be
        // compared with each other, not with wall-clock time.
        return SystemClock.uptimeMillis()
    }

    override fun onFailure(exception: Exception) {
        FirebaseCrashlytics.a(exception)
    }

}
