package app.collections

import app.actions.DeferredAction
import app.background.BackgroundExecutor
import app.cct.CctBackend
import app.cct.CctRequest
import data.Analytics
import data.BankListBinding
import data.ButtonBinding
import app.core.BusinessException
import app.core.DispatchingCallback
import app.core.ErrorReporter
import app.core.LocationUpdateHandler
import app.eventstore.EventLogStore
import app.functions.ValueFunction
import app.logging.TransportLog
import app.metrics.MetricsReport
import app.responses.ServerResponse
import app.results.ActivityOutcome
import app.results.OutcomeCallback
import app.runnables.KindedRunnable
import app.sync.GuardedWork
import app.tasks.SuccessListener
import app.tasks.TaskContinuation
import app.tasks.TaskSupplier
import app.upload.UploadScheduler
import app.view.InsetsListener
import app.view.ViewInsets
import com.belvalix.R
import com.belvalix.ui.ActivityPaymentFailure
import com.belvalix.ui.ActivityPaymentSuccess
import com.belvalix.ui.ActivityRepayment
import com.belvalix.ui.ActivityRepaymentSummary
import com.belvalix.ui.MobileNumberActivity
import com.belvalix.ui.PaymentActivity
import com.google.android.gms.internal.measurement.K0_2
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import io.sentry.R1_2
import io.sentry.W_2
import io.sentry.k1_2
import io.sentry.p1_2
import io.sentry.p2_2
import io.sentry.r0_2
import io.sentry.s2_2
import io.sentry.u2
import io.sentry.y1_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Constructor
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.text.StringsKt
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util
import org.json.JSONObject
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast

// Multiple interface wrappers live here.
class MultiplexedDispatcher(val kind: Int, val delegate: Any?) :
    InsetsListener, EventListener.Factory, Deferred.DeferredHandler<Any?>, TaskContinuation,
    ValueFunction, ObjectConstructor<Any?>, OutcomeCallback<ActivityOutcome>,
    u2, p1_2, io.sentry.util.d_2, k1_2, SuccessListener, GuardedWork {

    // From InsetsListener.
    override fun onApplyInsets(view: View, insets: ViewInsets): ViewInsets {
        // Padding follows the insets taken from the type mask given here.
        val bars = insets.impl.getInsets(135)
        // Padding is replaced only when at least one side is non-zero. All-zero insets leave the
        // view's existing padding unchanged.
        if (bars.top > 0 || bars.bottom > 0 || bars.left > 0 || bars.right > 0) {
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        }
        // The delegate may be null. When present, it runs after the padding has been set.
        @Suppress("UNCHECKED_CAST")
        (delegate as Function1<ViewInsets, Any?>?)?.invoke(insets)
        // Always returns CONSUMED, whatever insets were received.
        return ViewInsets.CONSUMED
    }

    // From SuccessListener.
    override fun onSuccess(value: Any?) {
        when (kind) {
            25 -> (delegate as LocationUpdateHandler).invoke(value)
            else -> (delegate as LocationUpdateHandler).invoke(value)
        }
    }

    // From EventListener.Factory.
    override fun create(call: Call): EventListener = Util.a(delegate as EventListener, call)

    // From Deferred.DeferredHandler.
    override fun handle(provider: Provider<Any?>) {
        // Kind 5 goes to the native component proxy. Every other kind goes to the remote config
        // proxy.
        when (kind) {
            5 -> CrashlyticsNativeComponentDeferredProxy.b(delegate as CrashlyticsNativeComponentDeferredProxy, provider)
            else -> RemoteConfigDeferredProxy.a(delegate as CrashlyticsRemoteConfigListener, provider)
        }
    }

    // From TaskContinuation.
    override fun then(task: Task<Any?>): Any? = when (kind) {
        // The kind picks the target call, and the delegate must be of the type that call casts to.
        // A mismatch throws ClassCastException.
        7 -> SessionReportingCoordinator.b(delegate as SessionReportingCoordinator, task)
        8 -> Utils.a(delegate as CountDownLatch, task)
        9 -> CrashlyticsWorker.d(delegate as Runnable, task)
        else -> CrashlyticsWorker.e(delegate as TaskSupplier, task)
    }

    /**
     * POSTs the gzip-compressed JSON payload and returns status, redirect URL and wait time.
     * Failures are not thrown as they happen: connection failures give (500, null, 0) and write or
     * encode failures give (400, null, 0).
     */
    @Throws(IOException::class)
    fun sendRequest(request: Any?): K0_2 {
        val cctRequest = request as CctRequest
        val backend = delegate as CctBackend
        val url = cctRequest.url
        if (Log.isLoggable(("TRuntime." + "CctTransportBackend"), Log.INFO)) {
            Log.i(("TRuntime." + "CctTransportBackend"), String.format("Making request to: %s", url))
        }
        val connection = cctRequest.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed here. A 301, 302 or 307 is handed back with its Location URL
        // so the caller decides whether to resend.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        // Declares the gzip body written below. This header and the stream wrapper must change
        // together.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = cctRequest.apiKey
        // The key header is sent only when the request carries one.
        if (apiKey != null) connection.setRequestProperty("X-Goog-Api-Key", apiKey)

        try {
            // The inner use closes the GZIP stream, which writes the gzip trailer before the
            // request is finished. The body has to be complete before getResponseCode is called
            // below.
            connection.getOutputStream().use { output ->
                GZIPOutputStream(output).use { stream ->
                    backend.encoder.encode(cctRequest.payload, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (exception: ConnectException) {
            TransportLog.logError("CctTransportBackend", "Couldn't open connection, returning with 500", exception)
            return K0_2(500, null, 0)
        } catch (exception: UnknownHostException) {
            TransportLog.logError("CctTransportBackend", "Couldn't open connection, returning with 500", exception)
            return K0_2(500, null, 0)
        } catch (exception: EncodingException) {
            TransportLog.logError("CctTransportBackend", "Couldn't encode request, returning with 400", exception)
            return K0_2(400, null, 0)
        } catch (exception: IOException) {
            TransportLog.logError("CctTransportBackend", "Couldn't encode request, returning with 400", exception)
            return K0_2(400, null, 0)
        }

        val responseCode = connection.getResponseCode()
        if (Log.isLoggable(("TRuntime." + "CctTransportBackend"), Log.INFO)) {
            Log.i(("TRuntime." + "CctTransportBackend"), String.format("Status Code: %d", responseCode))
        }
        TransportLog.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        TransportLog.logDebug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))

        return when {
            // Only 302, 301 and 307 count as redirects. With these the wait time is always 0.
            responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == 307 -> {
                val redirectedUrl = connection.getHeaderField("Location")
                K0_2(responseCode, URL(redirectedUrl), 0)
            }
            // Every other code, including other 2xx codes, returns the bare status with no body
            // read and a wait of 0.
            responseCode != HttpURLConnection.HTTP_OK -> K0_2(responseCode, null, 0)
            else -> {
                var input = connection.getInputStream()
                try {
                    // The body is unzipped only when the server says it is gzip. Plain JSON is
                    // read as is.
                    if ("gzip" == connection.getHeaderField("Content-Encoding")) input = GZIPInputStream(input)
                    val response = ServerResponse.fromJson(BufferedReader(InputStreamReader(input)))
                    K0_2(responseCode, null, response.nextRequestMillis)
                } finally {
                    input.close()
                }
            }
        }
    }

    // From GuardedWork.
    override fun execute(): Any? {
        // Kind 28 resets the dropped-event counters after an upload. Every other kind reads them
        // into a report instead.
        if (kind == 28) {
            val workerEngine = (delegate as UploadScheduler).eventLogStore as EventLogStore
            val database = workerEngine.getDatabase()
            // Runs the delete and the timestamp update in one transaction. If either throws,
            // setTransactionSuccessful is skipped and endTransaction rolls both back.
            database.beginTransaction()
            try {
                database.compileStatement("DELETE FROM log_event_dropped").execute()
                // The clock value is joined into the SQL text, so a time of 1234 gives "...SET
                // last_metrics_upload_ms=1234".
                database
                    .compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" +
                            workerEngine.clock.getTime(),
                    )
                    .execute()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            return null
        }
        val workerEngine = delegate as EventLogStore
        // Starts from an empty report with an empty item list before any rows are read.
        val result = BankListBinding()
        result.period = null
        result.items = ArrayList()
        result.totals = null
        result.namespace = ""
        val binders = HashMap<Any?, Any?>()
        val database = workerEngine.getDatabase()
        database.beginTransaction()
        try {
            // The query has no placeholders, hence the empty argument array.
            val cursor = database.rawQuery(
                "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                arrayOf<String>(),
            )
            val listener = com.google.firebase.crashlytics.internal.concurrency.a_2(workerEngine, binders, result, 7)
            // The cast throws ClassCastException if withCursor returns anything other than a
            // MetricsReport.
            val loaded = EventLogStore.withCursor(cursor, listener) as MetricsReport
            // Marked successful only after the cursor has been fully handled. A throw while
            // reading skips this.
            database.setTransactionSuccessful()
            return loaded
        } finally {
            database.endTransaction()
        }
    }

    // From OutcomeCallback.
    override fun onActivityResult(result: ActivityOutcome) {
        // Kind 14 handles the repayment screen, 15 the repayment summary, 16 the mobile number
        // screen and any other kind the payment screen.
        when (kind) {
            14 -> {
                val repaymentScreen = delegate as ActivityRepayment
                // With no result data nothing happens, and the pay button keeps its current state.
                result.data?.let { payloadData ->
                    payloadData.getStringExtra("result")
                    val payload = payloadData.getStringExtra("payment_response")
                    try {
                        // A missing or empty payment_response is treated as a cancel. The pay
                        // button is re-enabled so the user can try again.
                        if (payload.isNullOrEmpty()) {
                            repaymentScreen.binding.payButton.setEnabled(true)
                            ErrorReporter.captureMessage(
                                repaymentScreen.getString(R.string.error_cancelled_by_user, "ActivityRepayment"),
                                repaymentScreen.getString(R.string.error_transaction_cancelled)
                            )
                        } else {
                            val jsonRes = JSONObject(payload)
                            // A missing status becomes "", which falls through to the failure
                            // branch.
                            val status = jsonRes.optString("status", "")
                            when {
                                // Only the exact, case-sensitive "success" opens the success
                                // screen. finish() removes this screen from the back stack.
                                status == "success" -> {
                                    Analytics.logEvent("easebuzz_sdk_success")
                                    Analytics.logUserEvent(repaymentScreen, repaymentScreen.advertisingId.toString(), "easebuzz_sdk_success")
                                    val intent = Intent(repaymentScreen, ActivityPaymentSuccess::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    repaymentScreen.startActivity(intent)
                                    repaymentScreen.finish()
                                }
                                // A user cancel and every other status open the same failure
                                // screen. Missing fields arrive there as empty strings from
                                // optString.
                                status == "userCancelled" -> {
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(repaymentScreen, repaymentScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(repaymentScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    repaymentScreen.startActivity(intent)
                                    repaymentScreen.finish()
                                }
                                else -> {
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(repaymentScreen, repaymentScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(repaymentScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    repaymentScreen.startActivity(intent)
                                    repaymentScreen.finish()
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        // Malformed JSON lands here. The button is re-enabled first so that a
                        // failure while reporting cannot leave it disabled.
                        repaymentScreen.binding.payButton.setEnabled(true)
                        val businessException = BusinessException(
                            message = repaymentScreen.getString(
                                R.string.error_parsing_payment_response,
                                "ActivityRepayment",
                                exception.message
                            ),
                            title = repaymentScreen.getString(R.string.error_transaction_error),
                            cause = exception
                        )
                        // Reporting is best effort; failures are ignored.
                        try {
                            // The user id saved in AppPrefs is attached to the error report.
                            val userId = ErrorReporter.appContext
                                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                                .getString("userId", "")
                            y1_2.a(businessException, r0_2(14, userId, businessException))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
            15 -> {
                // Same flow as kind 14, but the error title uses the summary-specific string.
                val summaryScreen = delegate as ActivityRepaymentSummary
                result.data?.let { payloadData ->
                    payloadData.getStringExtra("result")
                    val payload = payloadData.getStringExtra("payment_response")
                    try {
                        if (payload.isNullOrEmpty()) {
                            summaryScreen.binding.payButton.setEnabled(true)
                            ErrorReporter.captureMessage(
                                summaryScreen.getString(R.string.error_cancelled_by_user, "ActivityRepaymentSummary"),
                                summaryScreen.getString(R.string.error_transaction_cancelled)
                            )
                        } else {
                            val jsonRes = JSONObject(payload)
                            val status = jsonRes.optString("status", "")
                            when {
                                status == "success" -> {
                                    Analytics.logEvent("easebuzz_sdk_success")
                                    Analytics.logUserEvent(summaryScreen, summaryScreen.advertisingId.toString(), "easebuzz_sdk_success")
                                    val intent = Intent(summaryScreen, ActivityPaymentSuccess::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    summaryScreen.startActivity(intent)
                                    summaryScreen.finish()
                                }
                                status == "userCancelled" -> {
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(summaryScreen, summaryScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(summaryScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    summaryScreen.startActivity(intent)
                                    summaryScreen.finish()
                                }
                                else -> {
                                    Analytics.logEvent("easebuzz_sdk_fail")
                                    Analytics.logUserEvent(summaryScreen, summaryScreen.advertisingId.toString(), "easebuzz_sdk_fail")
                                    val intent = Intent(summaryScreen, ActivityPaymentFailure::class.java)
                                    intent.putExtra("amount", jsonRes.optString("net_amount_debit"))
                                    intent.putExtra("easepayid", jsonRes.optString("easepayid"))
                                    intent.putExtra("time", jsonRes.optString("addedon"))
                                    intent.putExtra("error_Message", jsonRes.optString("error_Message"))
                                    summaryScreen.startActivity(intent)
                                    summaryScreen.finish()
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        summaryScreen.binding.payButton.setEnabled(true)
                        val businessException = BusinessException(
                            message = summaryScreen.getString(
                                R.string.error_parsing_payment_response,
                                "ActivityRepaymentSummary",
                                exception.message
                            ),
                            title = summaryScreen.getString(R.string.error_transaction_error_summary),
                            cause = exception
                        )
                        // Reporting is best effort; failures are ignored.
                        try {
                            val userId = ErrorReporter.appContext
                                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                                .getString("userId", "")
                            y1_2.a(businessException, r0_2(14, userId, businessException))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
            16 -> {
                val verificationScreen = delegate as MobileNumberActivity
                // Only RESULT_OK closes the screen. A cancel or any other code keeps it open and
                // shows a toast.
                if (result.resultCode == Activity.RESULT_OK) {
                    verificationScreen.finish()
                } else {
                    Toast.makeText(verificationScreen, "OTP not verified", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // This screen has no pay button to restore, and the outcome is shown only as a
                // toast with no navigation.
                val paymentScreen = delegate as PaymentActivity
                val returnedData = result.data
                if (returnedData != null) {
                    returnedData.getStringExtra("result")
                    val payload = returnedData.getStringExtra("payment_response")
                    try {
                        if (payload.isNullOrEmpty()) {
                            ErrorReporter.captureMessage(
                                paymentScreen.getString(R.string.error_cancelled_by_user, "PaymentActivity"),
                                paymentScreen.getString(R.string.error_transaction_cancelled)
                            )
                        } else {
                            val resultObj = JSONObject(payload)
                            val status = resultObj.optString("status", "")
                            // The status checks here are the same exact string matches as in the
                            // repayment flows.
                            if (status == "success") Toast.makeText(paymentScreen, "Payment Successful \uD83C\uDF89", Toast.LENGTH_LONG).show()
                            else if (status == "userCancelled") Toast.makeText(paymentScreen, "Payment Cancelled", Toast.LENGTH_LONG).show()
                            else Toast.makeText(paymentScreen, "Payment Failed", Toast.LENGTH_LONG).show()
                        }
                    } catch (exception: Exception) {
                        val businessException = BusinessException(
                            message = paymentScreen.getString(R.string.error_parsing_payment_response, "PaymentActivity", exception.message),
                            title = "PaymentActivity",
                            cause = exception
                        )
                        // Reporting is best effort; failures are ignored.
                        try {
                            val userId = ErrorReporter.appContext
                                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                                .getString("userId", "")
                            y1_2.a(businessException, r0_2(14, userId, businessException))
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 22 returns the serializer. Every other kind builds the breadcrumbs queue for the scope
     * cache.
     */
    override fun f(): Any? {
        if (kind == 22) {
            return (delegate as io.sentry.cache.b_2).d.getSerializer()
        }
        val cache = delegate as io.sentry.cache.f_2
        val options = cache.a
        val cacheDir = io.sentry.cache.a_2.b(options, ".scope-cache")
        val queue: io.sentry.cache.tape.f_2
        // Without a cache dir the queue is a b_2, and breadcrumbs are not written to a file.
        if (cacheDir == null) {
            options.getLogger().e(R1_2.INFO, "Cache dir is not set, cannot store in scope cache")
            queue = io.sentry.cache.tape.b_2()
        } else {
            val breadcrumbsFile = File(cacheDir, "breadcrumbs.json")
            // On failure the file is deleted and opening is tried once more.
            val fileQueue: io.sentry.cache.tape.i_2 = try {
                val maxBreadcrumbs = options.getMaxBreadcrumbs()
                val queueFile = io.sentry.cache.tape.i_2.L(breadcrumbsFile)
                // If building the wrapper fails, the opened file is closed before rethrowing so
                // the retry below can delete it.
                try {
                    io.sentry.cache.tape.i_2(breadcrumbsFile, queueFile, maxBreadcrumbs)
                } catch (error: Throwable) {
                    queueFile.close()
                    throw error
                }
            } catch (error: IOException) {
                try {
                    // Deleting the file drops all breadcrumbs stored in it before the second
                    // attempt.
                    breadcrumbsFile.delete()
                    val maxBreadcrumbs = options.getMaxBreadcrumbs()
                    val queueFile = io.sentry.cache.tape.i_2.L(breadcrumbsFile)
                    try {
                        io.sentry.cache.tape.i_2(breadcrumbsFile, queueFile, maxBreadcrumbs)
                    } catch (retryError: Throwable) {
                        queueFile.close()
                        throw retryError
                    }
                } catch (retryError: IOException) {
                    options.getLogger().n(R1_2.ERROR, "Failed to create breadcrumbs queue", retryError)
                    // After a second failure this returns b_2 directly, skipping the callback
                    // wrapper added below.
                    return io.sentry.cache.tape.b_2()
                }
            }
            // Only a file-backed queue is wrapped with the kind-17 callback on the cache.
            queue = io.sentry.cache.tape.e_2(fileQueue, DispatchingCallback(17, cache))
        }
        return queue
    }

    // From ObjectConstructor.
    override fun construct(): Any? = when (kind) {
        // Kind 12 builds through a Constructor. Every other kind builds from a Class.
        12 -> ConstructorConstructor.s(delegate as Constructor<*>)
        else -> ConstructorConstructor.e(delegate as Class<*>)
    }

    /**
     * q is notified before any of the checks below, even when the method returns early.
     */
    override fun a(span: s2_2) {
        val scope = delegate as p2_2
        scope.q?.d(span)

        val invalidation = scope.f
        val option = scope.r
        // When option.g is set, n() runs only after the check below passes. Otherwise u() runs
        // only when invalidation.a is true.
        if (option.g != null) {
            // Waits while any child is neither finished nor holding a value in b.
            if (option.f &&
                !scope.c.all { child -> child.g || child.b != null }
            ) {
                return
            }
            scope.n()
        } else if (invalidation.a) {
            scope.u(invalidation.b, null)
        }
    }

    override fun b(binding: ButtonBinding) {
        (delegate as W_2).r(ButtonBinding(12))
    }

    /**
     * Kinds 19 and 20 each make one call on the scope. Any other kind also tracks the current
     * screen name for the replay strategy.
     */
    override fun c(scope: W_2) {
        when (kind) {
            19 -> {
                val gestureListener = delegate as io.sentry.android.core.internal.gestures.f_2
                scope.x(r0_2(6, gestureListener, scope))
            }
            20 -> {
                val strategy = delegate as io.sentry.android.replay.capture.g_2
                scope.n(strategy.i())
            }
            else -> {
                val strategy = delegate as io.sentry.android.replay.capture.o_2
                scope.n(strategy.i())
                val screen = scope.w()
                val screenName = if (screen != null) StringsKt.N(screen, screen) else null
                val holder = strategy.m
                // getAndSet swaps the name atomically. The action runs only when the name actually
                // changed, and two nulls count as equal.
                val previous = holder.d.getAndSet(screenName)
                if (previous != screenName) {
                    val action = DeferredAction(previous, screenName, holder.i, 8)
                    val owner = holder.e
                    val onMainThread = owner.a_3.getThreadChecker().c()
                    val options = owner.a_3
                    // On the main thread the action is handed to a background executor. Off it,
                    // the action runs inline and its errors are logged, not thrown.
                    if (onMainThread) {
                        BackgroundExecutor.submit(
                            io.sentry.android.replay.capture.c_2.g(owner),
                            options,
                            "CaptureStrategy.runInBackground",
                            KindedRunnable(28, action)
                        )
                    } else {
                        try {
                            action.invoke()
                        } catch (error: Throwable) {
                            options.getLogger()
                                .n(R1_2.ERROR, "Failed to execute task CaptureStrategy.runInBackground", error)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores kind, and the value must be a SessionEvent.
     */
    override fun apply(value: Any?): Any? = EventGDTLogger.a(delegate as EventGDTLogger, value as SessionEvent)
}
