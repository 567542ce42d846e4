package io.sentry

import android.database.sqlite.SQLiteDatabase
import androidx.fragment.app.Fragment
import delivery.DeliveryPriority
import effects.CancelableEffect
import eventstore.DatabaseFunction
import eventstore.EventStore
import eventstore.MetadataEntry
import eventstore.StoredEvent
import foreground.ForegroundRequest
import io.sentry.protocol.s
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import metrics.DropReason
import parsing.ValueParser
import reporting.ReportedError
import reporting.ReportedException
import reporting.ReportedWarning
import signal.CancelListener
import sync.GuardedSection
import tracing.PropagationState
import tracingutil.ContextHolder
import transport.EventRecord
import transport.EventRecordBuilder
import transport.TransportTarget
import upload.Uploader
import worktask.GuardedTask
import workutil.CancellationListener
import workutil.DirectExecutor

/**
 * One class serves several unrelated tasks. d picks the branch, and e and i are cast to whatever
 * that branch expects, so the wrong d with the wrong arguments throws ClassCastException.
 */
class r0_2 : t0_2, m1_2, p1_2, io.sentry.instrumentation.file.a_2<Any?>, io.sentry.util.d_2<Any?>, k1_2,
    CancelListener, GuardedSection<Any?>, DatabaseFunction<Any?, Any?>, androidx.concurrent.futures.l {

    // d selects which task this instance performs
    val d: Int
    val e: Any?
    val i: Any?

    constructor(d: Int, e: Any?, i: Any?) {
        this.d = d
        this.e = e
        this.i = i
    }

    /**
     * 21 has no branch of its own in e(), so it falls into the else branch there, which runs the
     * function on the executor.
     */
    constructor(executor: ExecutorService, function: () -> Unit) : this(
        21,
        executor,
        function
    )


    override fun execute(): Any? {
        when (d) {

            16 -> {
                val store = (e as Uploader).eventStore as EventStore
                val eventIdsNotIn = i as Iterable<*>

                // When there are no ids, no statement is built or run.
                if (eventIdsNotIn.iterator().hasNext()) {
                    val selection = "DELETE FROM events WHERE _id in " + EventStore.toIdList(eventIdsNotIn)
                    store.getDatabase().compileStatement(selection).execute()
                }
                return null
            }

            else -> {
                val uploader = e as Uploader
                // Each key is used as the name the dropped count is recorded under, and each value
                // must be an Int count.
                for (entry in (i as HashMap<*,*>).entries) {
                    val eventCount = (entry.value as Int).toLong()
                    (uploader.metricsStore as EventStore).recordDropped(
                        eventCount,
                        DropReason.INVALID_PAYLOD,
                        entry.key as String
                    )
                }
                return null
            }
        }

    }

    override fun onCancel() {
        (e as CancelableEffect).cancel()
        (i as androidx.fragment.app.y0_2).run()
    }

    override fun apply(input: Any?): Any? {
        when (d) {
            // The counts are read before the delete, so the recorded drops match the rows that the
            // delete removes. The statement in i runs before both.
            18 -> {
                val database = input as SQLiteDatabase
                val store = e as EventStore
                database.compileStatement(i as String).execute()
                database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null).use { cursor ->
                    while (cursor.moveToNext()) {
                        val count = cursor.getInt(0)
                        val backendName = cursor.getString(1)
                        store.recordDropped(count.toLong(), DropReason.MAX_RETRIES_REACHED, backendName)
                    }
                }
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
                return null
            }

            else -> { val db = input as SQLiteDatabase

                val store = e as EventStore
                val config = store.config
                val target = i as TransportTarget
                val queryEvents = store.loadEvents(db, target, config.batchSize)
                // The target's own priority is loaded first, then other priorities fill the rest.
                // Example: with batchSize 200 and 150 loaded, the next priority may add up to 50,
                // and the loop stops once diff reaches 0.
                for (priority in DeliveryPriority.values()) {
                    if (priority == target.priority) {
                        continue
                    }

                    val diff = config.batchSize - queryEvents.size
                    if (diff <= 0) {
                        break
                    }
                    queryEvents.addAll(store.loadEvents(db, target.withPriority(priority), diff))
                }

                val metadataMap : MutableMap<Long, MutableSet<MetadataEntry>> = HashMap()

                // This builds a list such as "event_id IN (4,7,9)" from the loaded ids, in list
                // order.
                val eventIdsSelection = StringBuilder("event_id IN (")

                for (index in queryEvents.indices) {
                    eventIdsSelection.append(queryEvents[index].id)
                    if (index < queryEvents.size - 1) {
                        eventIdsSelection.append(',')
                    }
                }
                eventIdsSelection.append(')')

                val columns = arrayOf("event_id", "name", "value")
                db.query(
                    "event_metadata", columns,
                    eventIdsSelection.toString(),
                    null, null, null, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        val eventId = cursor.getLong(0)
                        // Rows are grouped per event id, and duplicate name/value pairs collapse
                        // in the set.
                        var metadataSet : MutableSet<MetadataEntry>? = metadataMap[eventId]
                        if (metadataSet == null) {
                            metadataSet = HashSet()
                            metadataMap[eventId] = metadataSet
                        }
                        metadataSet.add(
                            MetadataEntry(
                                cursor.getString(1),
                                cursor.getString(2)
                            )
                        )
                    }
                }

                val eventsIterator: MutableListIterator<StoredEvent> = queryEvents.listIterator()

                while (eventsIterator.hasNext()) {
                    val event : StoredEvent = eventsIterator.next()

                    // Events with no metadata rows are kept exactly as loaded.
                    if (!metadataMap.containsKey(event.id)) {
                        continue
                    }
                    val builder: EventRecordBuilder = event.record.toBuilder()
                    val eventId = event.id

                    val metadata: MutableSet<MetadataEntry>? = metadataMap[eventId]
                    for (metadataEntry in metadata!!) {
                        builder.addMetadata(metadataEntry.key, metadataEntry.value)
                    }
                    val updatedRequest: EventRecord = builder.build()
                    val updatedEvent: StoredEvent = StoredEvent(
                        eventId,
                        event.target,
                        updatedRequest
                    )
                    // The event is replaced in place, so the list keeps the order it was loaded
                    // in.
                    eventsIterator.set(updatedEvent)
                }
                return queryEvents
            }

        }
    }

    override fun b(context: PropagationState) {

        val baggage = context.baggage as c_2
        // This only runs while baggage.f is true, and it sets f to false at the end, so these
        // entries are written at most once.
        if (baggage.f) {
            val scope = e as W_2
            val propagationContext = scope.G()
            val replayId = scope.F()
            baggage.e("sentry-trace_id", (propagationContext.traceId as s).toString())
            val options = i as SentryOptions
            baggage.e("sentry-public_key", options.retrieveParsedDsn().b)
            baggage.e("sentry-release", options.release)
            baggage.e("sentry-environment", options.environment)
            // The replay id is added only when it differs from s.e.
            if (s.e != replayId) {
                baggage.e("sentry-replay_id", replayId.toString())
            }

            baggage.e("sentry-transaction", null)
            if (baggage.f) {
                baggage.c = null
            }

            baggage.e("sentry-sampled", null)
            baggage.f = false
        }
    }


    override fun c(scope : W_2) {

        when (d) {
            5 -> {
                val tracker = e as io.sentry.android.core.internal.gestures.f_2
                scope.x(
                    com.google.firebase.crashlytics.internal.concurrency.a_2(
                        tracker,
                        scope,
                        i as h0_2,
                        3
                    )
                )
            }

            7 -> scope.L(io.sentry.android.fragment.d_2.b(i as Fragment))

            12 -> { val context = scope.v(r0_2(13, scope, i as SentryOptions))

                (e as ContextHolder).context = context
            }

            else -> {
                // Marks the event as a caught exception and copies the category and details. The
                // level is WARNING only for ReportedWarning and ERROR for anything else.
                val exception = i as ReportedException
                val userId = e as String?
                if (userId != null) {
                    scope.p(io.sentry.protocol.D_2().apply { this.e = userId })
                }
                scope.h("exception_type", "caught_exception")
                val category = exception.category
                if (category != null) {
                    scope.h("context",  category )
                }
                // Dump properties (if any).

                val details = exception.details
                if (details != null) {
                    for ((key, value) in details) {
                        scope.I(key as String, value.toString())
                    }
                }

                // Set level.
                scope.m(
                    when (exception) {
                        is ReportedError -> SentryLevel.ERROR
                        is ReportedWarning -> SentryLevel.WARNING
                        else -> SentryLevel.ERROR
                    }
                )
            }
        }
    }

    @Throws(IOException::class)
    override fun call(): Any? {

        val result: Any = when (d) {
            // Returns the number of bytes read into i.
            8 -> (e as io.sentry.instrumentation.file.e_2).d.read(i as ByteArray)
            // The byte read is stored in i. The method returns 1 when a byte was read and 0 at end
            // of stream (-1).
            9 -> { val read : Int = (e as io.sentry.instrumentation.file.e_2).d.read()
                (i as AtomicInteger).set(read)
                if (read != -1) 1 else 0
            }
            else -> {  val data = i as ByteArray

                (e as io.sentry.instrumentation.file.f_2).d.write(data)

                // Returns the number of bytes written, which is always the full array length.
                data.size }
        }
        return result
    }


    override fun d(candidate : h0_2) {

        when (d) {
            1 -> {
                val client = e as p2_2
                // Identity comparison: t() runs only for the exact same instance, not for an equal
                // one.
                if (candidate === client) { (i as W_2).t() }
            }
            2 -> {
                if (candidate === (e as h0_2) ) { (i as W_2).t() }
            }
            else -> {
                if (candidate === (e as io.sentry.android.core.internal.gestures.f_2).e) { (i as W_2).t() }
            }
        }
    }

    override fun e(completer: androidx.concurrent.futures.k): Any? {

        when (d) {
            20 -> {
                // This flag is shared by the cancellation listener and the task. The listener is
                // attached only when completer.c is not null.
                val hasForegroundRequestStarted : AtomicBoolean = AtomicBoolean(false)
                val cancellationListener =
                    CancellationListener(hasForegroundRequestStarted, 0)
                val directExecutor = DirectExecutor.INSTANCE

                val foregroundFuture = completer.c
                foregroundFuture?.addListener(cancellationListener, directExecutor)
                val task = GuardedTask(hasForegroundRequestStarted, completer, i as ForegroundRequest, 13)
                (e as Executor).execute(task)
                return "setForegroundAsync"
            }

            else -> {
                val hasForegroundRequestStarted : AtomicBoolean = AtomicBoolean( false)
                val cancellationListener =
                    CancellationListener( hasForegroundRequestStarted, 1 )
                val directExecutor = DirectExecutor.INSTANCE
                val enclosedFuture = completer.c
                enclosedFuture?.addListener(cancellationListener, directExecutor)
                val command = GuardedTask(
                    hasForegroundRequestStarted,
                    completer, i as Function0<*>
                )
                (e as ExecutorService).execute(command)
                return Unit
            }
        }
    }

    override fun f(): Any? {
        val value = i as String
        e as s
        // Hyphens are stripped, so "ab-cd" becomes "abcd". The "0000-0000" shorthand becomes 32
        // zeros.
        return (if (value == "0000-0000") "00000000-0000-0000-0000-000000000000" else value).replace("-", "")
    }


    override fun g() : Any? {
        val reader = i as z0_2
        e as ValueParser
        // Fall back to the next read when one fails
        return try {
            (reader.e as io.sentry.vendor.gson.stream.a_2).Z()
        } catch (ignored: Exception) {
            // If all three reads fail, the exception from a0() propagates.
            try {
                (reader.e as io.sentry.vendor.gson.stream.a_2).Y()
            } catch (ignored2: Exception) {
                (reader.e as io.sentry.vendor.gson.stream.a_2).a0()
            }
        }
    }

}
