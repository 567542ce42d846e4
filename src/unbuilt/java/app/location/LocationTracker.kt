/*
 * Packs several unrelated helpers into one class whose six fields change meaning with the
 * constructor. Each method casts the fields to the types one particular constructor stored, so a
 * method works only on an instance built for it. The SentryAndroidOptions constructor feeds frame
 * tracking: addFrameListener registers an activity with FrameMetricsAggregator on the main thread,
 * then stores a collectFrameMetrics snapshot of total, slow and frozen frame counts in a map with
 * weak activity keys. The no-arg constructor fills drawable id tables that getColorStateList
 * checks after its fixed ids, and static helpers build tint lists, progress layers and tint
 * filters. The PermissionActivity constructor drives the permission check and fused location
 * updates.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.util.SparseIntArray
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.FrameMetricsAggregator

import app.core.SplashBinding
import app.ui.callbacks.PermissionActivityHandler
import classcheck.ClassAvailability
import clientoptions.ClientOptions
import colors.ColorBlending
import com.belvalix.ui.PermissionActivity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import com.google.android.material.appbar.MaterialToolbar
import com.rajat.pdfviewer.PdfRendererView
import compat.ContextAccess
import fusedlocation.FusedLocationClient
import locationrequest.LocationRequestBuilder

import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroidOptions

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

import tint.ColorFilters
import tint.DrawableLoader
import tint.ThemeColors

class LocationTracker {

    /**
     * Depending on the constructor, holds the scope set, the PermissionActivity context, the
     * button, the root layout, an id table, or the FrameMetricsAggregator. In the frame role it
     * stays null when that class is unavailable, and isFrameTrackingEnabled treats null as
     * disabled.
     */
    @JvmField
    var aggregatorOrContext: Any? = null

    /**
     * Holds the unmodifiable scope copy, the activity, the first text view, the toolbar, an id
     * table or the SentryAndroidOptions; getColorStateList and the frame methods cast it to the
     * type they expect.
     */
    @JvmField
    val optionsOrActivity: Any?

    @JvmField
    val measurementsOrListener: Any?

    @JvmField
    var snapshotsOrLocationClient: Any? = null

    /**
     * Holds the location request (built lazily, so null at first in the location role), the
     * default client options, a view, an id table, or the handler that runOnMainThread passes work
     * to.
     */
    @JvmField
    var handlerOrRequest: Any? = null

    /**
     * Holds the active location callback, a view, an id table, or the lock whose token
     * addFrameListener closes.
     */
    @JvmField
    var lockOrCallback: Any? = null

    constructor(name: String?, scopes: Set<*>?, extra: String?) {
        val defaultOptions = ClientOptions.DEFAULT
        aggregatorOrContext = if (scopes == null) Collections.emptySet<Any?>() else Collections.unmodifiableSet(scopes)
        val map: Map<Any?, Any?> = Collections.emptyMap()
        measurementsOrListener = name
        snapshotsOrLocationClient = extra
        handlerOrRequest = defaultOptions
        // The HashSet copy is taken before it is wrapped, so optionsOrActivity does not follow
        // later changes to the caller's set; a null scopes argument gives two empty sets.
        val copy = HashSet<Any?>(aggregatorOrContext as Collection<*>)
        val iterator = map.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()!!.javaClass
            throw ClassCastException()
        }
        optionsOrActivity = Collections.unmodifiableSet(copy)
    }

    /**
     * In the location role only these three fields are set; the client, request and callback
     * fields start null.
     */
    constructor(context: PermissionActivity, activity: PermissionActivity, onLocationReceived: PermissionActivityHandler) {
        aggregatorOrContext = context
        optionsOrActivity = activity
        measurementsOrListener = onLocationReceived
    }

    constructor(
        layout: ConstraintLayout,
        button: Button,
        firstText: TextView,
        secondText: TextView,
        thirdText: TextView,
        fourthText: TextView,
        fifthText: TextView
    ) {
        // Stores the button and the five text views in parameter order; the layout parameter is
        // not kept.
        aggregatorOrContext = button
        optionsOrActivity = firstText
        measurementsOrListener = secondText
        snapshotsOrLocationClient = thirdText
        handlerOrRequest = fourthText
        lockOrCallback = fifthText
    }

    constructor(
        root: ConstraintLayout,
        toolbar: MaterialToolbar,
        content: ConstraintLayout,
        pdfView: PdfRendererView,
        progressBar: ProgressBar,
        messageText: TextView
    ) {
        // Stores the six PDF-screen views in parameter order, root layout first.
        aggregatorOrContext = root
        optionsOrActivity = toolbar
        measurementsOrListener = content
        snapshotsOrLocationClient = pdfView
        handlerOrRequest = progressBar
        lockOrCallback = messageText
    }

    // drawable ids grouped by the tint they receive
    constructor() {
        // getColorStateList searches the tables in optionsOrActivity, handlerOrRequest and
        // lockOrCallback through containsId.
        aggregatorOrContext = intArrayOf(2131230838, 2131230836, 2131230762)
        optionsOrActivity = intArrayOf(2131230786, 2131230821, 2131230793, 2131230788, 2131230789, 2131230792, 2131230791)
        measurementsOrListener = intArrayOf(2131230835, 2131230837, 2131230779, 2131230831, 2131230832, 2131230833, 2131230834)
        snapshotsOrLocationClient = intArrayOf(2131230811, 2131230777, 2131230810)
        handlerOrRequest = intArrayOf(2131230829, 2131230839)
        lockOrCallback = intArrayOf(2131230765, 2131230771, 2131230766, 2131230772)
    }

    /**
     * The WeakHashMap later maps activities to frame snapshots, so entries for activities that are
     * garbage-collected can drop out. The aggregator is created only when the class check passes,
     * otherwise it stays null and frame tracking reports disabled.
     */
    constructor(options: SentryAndroidOptions) {
        val mainHandler = io.sentry.android.core.E_2()
        aggregatorOrContext = null
        measurementsOrListener = ConcurrentHashMap<Any?, Any?>()
        snapshotsOrLocationClient = WeakHashMap<Any?, Any?>()
        lockOrCallback = io.sentry.util.a_2()
        if (ClassAvailability.isClassAvailable(options.logger, "androidx.core.app.FrameMetricsAggregator")) {
            aggregatorOrContext = FrameMetricsAggregator()
        }
        optionsOrActivity = options
        handlerOrRequest = mainHandler
    }

    companion object {

        @JvmStatic
        fun containsId(ids: IntArray, id: Int): Boolean {
            for (it in ids) {
                if (it == id) return true
            }
            return false
        }

        @JvmStatic
        fun createTintList(
            context: Context,
            baseColor: Int
        ): ColorStateList {
            // ColorStateList uses the first matching set, so order matters. A view that is both
            // disabled and pressed gets distractorColor. Pressed or focused views get
            // disabledColor composited over baseColor. Any other state falls through to
            // EMPTY_STATE_SET and gets baseColor unchanged.
            val disabledColor = ThemeColors.getThemeAttrColor(context, 2130968837)
            val distractorColor = ThemeColors.getDisabledThemeAttrColor(context, 2130968834)
            return ColorStateList(
                arrayOf(
                    ThemeColors.DISABLED_STATE_SET,
                    ThemeColors.PRESSED_STATE_SET,
                    ThemeColors.FOCUSED_STATE_SET,
                    ThemeColors.EMPTY_STATE_SET),
                intArrayOf(
                    distractorColor,
                    ColorBlending.composite(disabledColor, baseColor),
                    ColorBlending.composite(disabledColor, baseColor),
                    baseColor))
        }

        @JvmStatic
        @Suppress("RestrictedApi", "DEPRECATION")
        fun createProgressDrawable(loader: DrawableLoader, context: Context, sizeRes: Int): LayerDrawable {
            // One pixel size serves as both width and height, so every layer is a
            // density-by-density square.
            val density = context.resources.getDimensionPixelSize(sizeRes)

            val bgDrawable = loader.getDrawable(context, 2131230825)
            val secProgressDrawable = loader.getDrawable(context, 2131230826)

            var backgroundDrawable = bgDrawable
            val scaleDrawable: BitmapDrawable

            // A BitmapDrawable already at that exact size is kept as the background, and its
            // bitmap is wrapped again for the progress layer. Any other drawable is drawn into a
            // new ARGB_8888 bitmap, and that single bitmap backs both the background and the
            // progress layer.
            if (bgDrawable is BitmapDrawable && bgDrawable.intrinsicWidth == density && bgDrawable.intrinsicHeight == density) {
                scaleDrawable = BitmapDrawable(bgDrawable.bitmap)
            } else {
                val bitmap = Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                bgDrawable.setBounds(0, 0, density, density)
                bgDrawable.draw(canvas)
                backgroundDrawable = BitmapDrawable(bitmap)
                scaleDrawable = BitmapDrawable(bitmap)
            }

            // Horizontal repeat tiles the square image across the layer's width instead of
            // stretching it.
            scaleDrawable.tileModeX = Shader.TileMode.REPEAT

            var finalDrawable = secProgressDrawable
            // The same size test as above applies to the secondary layer: a BitmapDrawable of
            // matching size is used as it is, and anything else is drawn into a new square bitmap.
            if (secProgressDrawable !is BitmapDrawable || secProgressDrawable.intrinsicWidth != density || secProgressDrawable.intrinsicHeight != density) {
                val bitmap = Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                secProgressDrawable.setBounds(0, 0, density, density)
                secProgressDrawable.draw(canvas)
                finalDrawable = BitmapDrawable(bitmap)
            }

            val drawable = LayerDrawable(arrayOf(backgroundDrawable, finalDrawable, scaleDrawable))
            // These ids let a ProgressBar find its background, secondary and primary layers; the
            // indexes follow the array order above.
            drawable.setId(0, android.R.id.background)
            drawable.setId(1, android.R.id.secondaryProgress)
            drawable.setId(2, android.R.id.progress)
            return drawable
        }

        @JvmStatic
        fun applyTint(drawable: Drawable, tintColour: Int, tintMode: PorterDuff.Mode?) {
            // mutate() keeps the filter from spreading to other drawables that share the same
            // constant state; a null mode falls back to ColorFilters.DEFAULT_MODE.
            drawable.mutate().colorFilter = ColorFilters.getPorterDuffColorFilter(
                tintColour, tintMode ?: ColorFilters.DEFAULT_MODE)
        }
    }

    /**
     * Runs while holding the token taken from the lock field and closes it on every path. If
     * closing fails after an earlier error, the close error is attached as suppressed, so the
     * original error is the one that propagates.
     */
    fun addFrameListener(activity: Activity) {
        val token = (lockOrCallback as io.sentry.util.a_2).a()
        try {
            if (isFrameTrackingEnabled()) {
                // runOnMainThread logs failures instead of throwing. The snapshot taken next is
                // stored against the activity only when collectFrameMetrics returns one.
                runOnMainThread(
                    Runnable {
                        (aggregatorOrContext as FrameMetricsAggregator).add(activity)
                    },
                    "FrameMetricsAggregator.add",
                )
                val currentSpanEvent = collectFrameMetrics()
                if (currentSpanEvent != null) {
                    @Suppress("UNCHECKED_CAST")
                    (snapshotsOrLocationClient as WeakHashMap<Any?, Any?>)[activity] = currentSpanEvent
                }
            }
        } catch (e: Throwable) {
            try {
                token.close()
            } catch (throwable: Throwable) {
                e.addSuppressed(throwable)
            }
            throw e
        }
        token.close()
    }

    fun collectFrameMetrics(): io.sentry.android.core.c_2? {
        if (!isFrameTrackingEnabled()) {
            return null
        }
        // Returns null when tracking is off or no aggregator exists. Otherwise only slot 0 of the
        // metrics array is read, and an empty array gives all-zero counts.
        val frameMetricsAggregator = aggregatorOrContext as FrameMetricsAggregator? ?: return null
        val frameMetricsSamples = frameMetricsAggregator.metrics

        var totalFramesDuration = 0
        var slowFrames = 0
        var frozenFrames = 0
        val samples: SparseIntArray? = if (frameMetricsSamples.size > 0) frameMetricsSamples[0] else null
        if (samples != null) {
            // keys are frame durations in milliseconds, values are frame counts
            for (i in 0 until samples.size()) {
                val frameDurationMillis = samples.keyAt(i)
                val frameCount = samples.valueAt(i)
                totalFramesDuration += frameCount
                // Every frame counts toward the total, and both bounds are strict. For example,
                // key 800 with count 2 adds 2 to the total and to frozen; key 30 with count 5 adds
                // 5 to the total and to slow; key 16 with count 3 adds 3 to the total only.
                if (frameDurationMillis > 700) {
                    frozenFrames += frameCount
                } else if (frameDurationMillis > 16) {
                    slowFrames += frameCount
                }
            }
        }

        return io.sentry.android.core.c_2(
            totalFramesDuration,
            slowFrames,
            frozenFrames)
    }

    /**
     * Tries single ids first, then the three id tables, so it needs an instance from the no-arg
     * constructor or the casts throw before those tables are reached. Unmatched ids return null.
     */
    fun getColorStateList(context: Context, resId: Int): ColorStateList? {
        var tint: ColorStateList? = null
        if (resId == 2131230782) tint = ContextAccess.getColorStateList(context, 2131099669)
        else if (resId == 2131230828) tint = ContextAccess.getColorStateList(context, 2131099672)
        else if (resId == 2131230827) {
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val colorPrimary = ThemeColors.getThemeAttrColorStateList(context, 2130968888)
            // The three states are matched in order, with the empty set as the fallback. When the
            // theme attribute gives a stateful list, its disabled colour and default colour are
            // reused. Otherwise they come from the plain theme colour and its disabled variant.
            // The checked colour is the same in both branches.
            if (colorPrimary != null && colorPrimary.isStateful) {
                states[0] = ThemeColors.DISABLED_STATE_SET
                colors[0] = colorPrimary.getColorForState(states[0]!!, 0)
                states[1] = ThemeColors.CHECKED_STATE_SET
                colors[1] = ThemeColors.getThemeAttrColor(context, 2130968836)
                states[2] = ThemeColors.EMPTY_STATE_SET
                colors[2] = colorPrimary.defaultColor
            } else {
                states[0] = ThemeColors.DISABLED_STATE_SET
                colors[0] = ThemeColors.getDisabledThemeAttrColor(context, 2130968888)
                states[1] = ThemeColors.CHECKED_STATE_SET
                colors[1] = ThemeColors.getThemeAttrColor(context, 2130968836)
                states[2] = ThemeColors.EMPTY_STATE_SET
                colors[2] = ThemeColors.getThemeAttrColor(context, 2130968888)
            }
            tint = ColorStateList(states, colors)
        } else if (resId == 2131230770) tint = createTintList(context, ThemeColors.getThemeAttrColor(context, 2130968834))
        else if (resId == 2131230764) tint = createTintList(context, 0)
        else if (resId == 2131230769) tint = createTintList(context, ThemeColors.getThemeAttrColor(context, 2130968832))
        else if (resId == 2131230823 || resId == 2131230824) tint = ContextAccess.getColorStateList(context, 2131099671)
        else if (containsId(optionsOrActivity as IntArray, resId)) tint = ThemeColors.getThemeAttrColorStateList(context, 2130968838)
        else if (containsId(handlerOrRequest as IntArray, resId)) tint = ContextAccess.getColorStateList(context, 2131099668)
        else if (containsId(lockOrCallback as IntArray, resId)) tint = ContextAccess.getColorStateList(context, 2131099667)
        else if (resId == 2131230820) tint = ContextAccess.getColorStateList(context, 2131099670)
        return tint
    }

    /**
     * checks whether user has location permission
     */
    fun hasLocationPermission(): Boolean {
        // Needs an instance from the PermissionActivity constructor; a fine or a coarse grant
        // alone returns true.
        val context = aggregatorOrContext as PermissionActivity
        return ContextAccess.checkPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextAccess.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True only when an aggregator exists, frames tracking is on and performance-v2 is off. The
     * options cast is reached only when the aggregator is non-null.
     */
    fun isFrameTrackingEnabled(): Boolean {
        if (aggregatorOrContext != null) {
            val options = optionsOrActivity as SentryAndroidOptions
            if (options.isEnableFramesTracking && !options.isEnablePerformanceV2) {
                return true
            }
        }
        return false
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        // Without a grant this returns quietly, leaving any existing request and callback
        // untouched.
        if (!hasLocationPermission()) return

        //Declare location request
        if (handlerOrRequest as LocationRequest? == null) {
            // Built on the first call and then reused: a 5000 ms target, a 2000 ms minimum
            // interval and up to 10000 ms of batching.
            handlerOrRequest =
                LocationRequestBuilder(
                    Priority.PRIORITY_HIGH_ACCURACY, 5000L).apply {
                setMinUpdateIntervalMillis(2000L)
                setMaxUpdateDelayMillis(10000L)
            }.build()
        }

        //Declare location request callback
        (lockOrCallback as SplashBinding?)?.let { (snapshotsOrLocationClient as FusedLocationClient).removeLocationUpdates(it) }
        // Any earlier callback is unregistered just above, so repeat calls replace it rather than
        // stack callbacks. snapshotsOrLocationClient must already hold a FusedLocationClient.
        lockOrCallback = SplashBinding(0, this)

        //first parameter is the request, second is the callback
        (snapshotsOrLocationClient as FusedLocationClient).requestLocationUpdates(
            handlerOrRequest as LocationRequest, lockOrCallback as SplashBinding, Looper.getMainLooper())
    }

    /**
     * Runs the task inline when c_2.a.c() returns true, otherwise wraps it and passes it to the c
     * of handlerOrRequest. Errors from the task, whether inline or wrapped, and errors from the
     * handoff are caught. They are logged as warnings naming the message and never rethrown, and a
     * null message skips the log.
     */
    fun runOnMainThread(runnable: Runnable, message: String?) {
        try {
            if (io.sentry.android.core.internal.util.c_2.a.c()) {
                runnable.run()
            } else {
                (handlerOrRequest as io.sentry.android.core.E_2).c(
                    Runnable {
                        try {
                            runnable.run()
                        } catch (throwable: Throwable) {
                            if (message != null) {
                                (optionsOrActivity as SentryAndroidOptions).logger.log(SentryLevel.WARNING, "Failed to execute $message")
                            }
                        }
                    },
                )
            }
        } catch (throwable: Throwable) {
            if (message != null) {
                (optionsOrActivity as SentryAndroidOptions).logger.log(SentryLevel.WARNING, "Failed to execute $message")
            }
        }
    }
}
