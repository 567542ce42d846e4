/*
 * Bundles many small background jobs into one Runnable. The constructor stores three untyped
 * values and an integer tag, and run() casts those values to the types that tag expects and passes
 * them to the matching code: work scheduling, emoji font loading, query logging, crash and
 * attribution helpers, native tags, replay capture, trace caching or future completion. Nothing is
 * checked when the object is built, so a wrong pairing of tag and values only shows up as a
 * ClassCastException when run() executes, on whatever thread the Runnable was posted to.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.view.Window
import androidx.room.QueryInterceptorDatabase
import app.emoji.FontInitializer
import app.emoji.FontProviderHelper
import app.emojiinit.EmojiInitCallback
import app.jobs.TaskBlock
import app.model.WorkId
import app.model.WorkProcessorHolder
import app.query.BindableQuery
import app.work.ExecutionConfig
import app.work.Logger
import app.workspec.WorkSpecIds
import com.appsflyer.internal.AFa1tSDK
import com.appsflyer.internal.AFd1uSDK
import com.appsflyer.internal.AFi1aSDK
import com.appsflyer.internal.AFj1sSDK
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.n1_2
import io.sentry.t2_2
import io.sentry.v2_2
import io.sentry.ndk.NativeScope
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runnable whose body is chosen by [`$type`]; the three values are interpreted per type.
 */
class DispatchRunnable(
    val `$this`: Any?,
    val `$workSpecId`: Any?,
    val `$startWorkRunnable`: Any?,
    val `$type`: Int
) : Runnable {

    /**
     * Fixes the tag at 14, which no explicit case in run() names, so these instances take the else
     * branch, with the flag, completer and lambda in the three slots.
     */
    constructor(
        cancelled: AtomicBoolean,
        completer: androidx.concurrent.futures.k,
        function: () -> Any?
    ) : this(cancelled, completer, function, 14)

    /**
     * Every branch reads the same three fields under different casts. The field names only
     * describe tags 0 and 1, so the tag alone decides what each slot holds.
     */
    override fun run() {
        when (this.`$type`) {
            0 -> {
                val processor = this.`$this` as WorkProcessor
                val future = this.`$workSpecId` as androidx.concurrent.futures.n_2
                val workRequest = this.`$startWorkRunnable` as WorkRequest
                // Defaults to true. If the future's get() throws, the listeners below are still
                // called as onExecuted(id, true).
                var reschedule = true
                try {
                    reschedule = future.e.get() as Boolean
                } catch (e: InterruptedException) {
                    // reschedule stays true when the result is unavailable
                } catch (e: ExecutionException) {
                    // reschedule stays true when the result is unavailable
                }
                // Removing the request and notifying listeners both happen under the processor's
                // lock, so they are ordered against any other code that takes the same lock.
                synchronized(processor.lock) {
                    val workId: WorkId = WorkSpecIds.toWorkId(workRequest.workSpec)
                    val workSpecId = workId.workSpecId
                    // The identity check removes the entry only if it is still this exact request.
                    // If another request was registered under the same id since, that request
                    // stays tracked.
                    if (processor.findWorkRequest(workSpecId) === workRequest) {
                        processor.removeWorkRequest(workSpecId)
                    }
                    Logger.get().debug(
                        WorkProcessor.TAG,
                        WorkProcessor::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule
                    )
                    // Listeners run while the lock is held, so a listener that blocks also blocks
                    // every other caller waiting on that lock.
                    for (listener in processor.executionListeners as ArrayList<ExecutionListener>) {
                        listener.onExecuted(workId, reschedule)
                    }
                }
            }
            // Forwards the stored request and config to startWork. This branch handles no result
            // and no error.
            1 -> ((this.`$this` as WorkProcessorHolder).processor as WorkProcessor).startWork(
                this.`$workSpecId` as WorkStartRequest,
                this.`$startWorkRunnable` as ExecutionConfig
            )
            2 -> {
                val initializer = this.`$this` as FontInitializer
                val callback = this.`$workSpecId` as EmojiInitCallback
                val executor = this.`$startWorkRunnable` as ThreadPoolExecutor
                try {
                    // A null config becomes a RuntimeException, so the missing-provider case goes
                    // to the same catch block as every other failure.
                    val fontConfig = FontProviderHelper.createFontConfig(initializer.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = fontConfig.b as androidx.emoji2.text.p_2
                    synchronized(loader.d) {
                        loader.f = executor
                    }
                    (fontConfig.b as androidx.emoji2.text.h_2).a(androidx.emoji2.text.j_2(callback, executor))
                } catch (e: Throwable) {
                    // Any failure is reported to the callback, and the executor is shut down so it
                    // accepts no new tasks.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            // Tags 3 to 8 only unpack the three values and pass them to a static helper of the
            // first value's class. The logic for these tags lives in those helpers.
            3 -> QueryInterceptorDatabase.I(
                this.`$this` as QueryInterceptorDatabase,
                this.`$workSpecId` as String,
                this.`$startWorkRunnable` as Array<Any?>
            )
            4 -> QueryInterceptorDatabase.v(
                this.`$this` as QueryInterceptorDatabase,
                this.`$workSpecId` as String,
                this.`$startWorkRunnable` as BindableQuery
            )
            5 -> AFa1tSDK.b(
                this.`$this` as AFa1tSDK,
                this.`$workSpecId` as Context,
                this.`$startWorkRunnable` as Intent
            )
            6 -> AFd1uSDK.a(
                this.`$this` as AFd1uSDK,
                this.`$workSpecId` as Throwable,
                this.`$startWorkRunnable` as String
            )
            7 -> AFj1sSDK.d(
                this.`$this` as AFj1sSDK,
                this.`$workSpecId` as AFi1aSDK,
                this.`$startWorkRunnable` as Runnable
            )
            8 -> CrashlyticsCore.i(
                this.`$this` as CrashlyticsCore,
                this.`$workSpecId` as Throwable,
                this.`$startWorkRunnable` as Map<*, *>
            )
            9 -> {
                // the native scope must be present
                java.util.Objects.requireNonNull((this.`$this` as io.sentry.android.ndk.b_2).b)
                // Key and value come from the second and third slots. If the scope field is null,
                // requireNonNull above throws a NullPointerException before this call runs.
                NativeScope.nativeSetTag(this.`$workSpecId` as String, this.`$startWorkRunnable` as String)
            }
            10 -> {
                val window = this.`$workSpecId` as Window
                val view = this.`$startWorkRunnable` as View
                val recorder = this.`$this` as io.sentry.android.replay.t_2
                try {
                    recorder.u.set(false)
                    // The capture result goes to the callback built from the recorder and view,
                    // and the recorder's handler delivers it.
                    PixelCopy.request(
                        window,
                        recorder.r,
                        io.sentry.android.core.internal.util.i_2(1, recorder, view),
                        recorder.i.e as Handler
                    )
                } catch (e: Throwable) {
                    // A failed capture request is logged as a warning instead of being rethrown,
                    // so the thread running this task is not interrupted by it.
                    recorder.e.logger.log(SentryLevel.WARNING, "Failed to capture replay recording", e)
                    recorder.w.set(false)
                }
            }
            11 -> {
                val task = this.`$this` as Runnable
                val options = this.`$workSpecId` as SentryOptions
                val taskName = this.`$startWorkRunnable` as String
                try {
                    // Wraps another Runnable so that anything it throws is logged rather than
                    // propagated. For example, a task named "flush" that throws logs "Failed to
                    // execute task flush" at ERROR.
                    task.run()
                } catch (e: Throwable) {
                    options.logger.log(SentryLevel.ERROR, "Failed to execute task " + taskName, e)
                }
            }
            12 -> {
                val cache = this.`$this` as io.sentry.cache.f_2
                val traceContext = this.`$workSpecId` as t2_2?
                if (traceContext == null) {
                    // no context given: build a fallback from the scope's values
                    val values = (this.`$startWorkRunnable` as n1_2).s_2
                    // The fallback reuses the scope values' trace and span ids and passes
                    // "default" as its third argument. Both paths write under the same
                    // "trace.json" name.
                    val fallback = t2_2(
                        values.traceId as io.sentry.protocol.s,
                        values.spanId as v2_2,
                        "default",
                        null
                    )
                    fallback.r = "auto"
                    cache.d(fallback, "trace.json")
                } else {
                    cache.d(traceContext, "trace.json")
                }
            }
            13 -> {
                val completer = this.`$workSpecId` as androidx.concurrent.futures.k
                val task = this.`$startWorkRunnable` as TaskBlock
                // The flag is read once, before the task starts. If it is already true, the task
                // is skipped and the completer receives neither call.
                if (!(this.`$this` as AtomicBoolean).get()) {
                    try {
                        task.invoke()
                        // On success null goes to completer.a, and any Throwable goes to
                        // completer.b.
                        completer.a(null)
                    } catch (e: Throwable) {
                        completer.b(e)
                    }
                }
            }
            else -> {
                val completer = this.`$workSpecId` as androidx.concurrent.futures.k
                val task = this.`$startWorkRunnable` as () -> Any?
                if (!(this.`$this` as AtomicBoolean).get()) {
                    try {
                        // Same as tag 13, except that the lambda's return value goes to
                        // completer.a instead of null.
                        completer.a(task())
                    } catch (e: Throwable) {
                        completer.b(e)
                    }
                }
            }
        }
    }
}
