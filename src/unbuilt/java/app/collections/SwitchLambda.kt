/*
 * Packs many small callbacks into one Function1 class: kind picks the branch, and payload carries
 * the captured object that each branch casts to the type it expects. A mismatched payload or
 * argument type throws when the cast runs. Some kinds work together: kind 2 wraps a kind-1
 * factory, and kind 4 builds nested kind-4 instances for its traversal. Kind 15 delegates to
 * resolveFont, which reads and fills a shared font cache.
 */
package app.collections

import android.view.View
import app.cache.LruStore
import app.callbacks.CallbackHolder
import app.completion.CompletionTarget
import app.consumers.ElementConsumer
import app.fonts.FontRequest
import app.fonts.FontResolver
import app.fonts.FontResult
import app.futures.SettableTask
import app.nodes.ChainNode
import app.nodes.ChainVisitor
import app.properties.LabeledAction
import app.properties.PropertyBag
import app.properties.PropertyKeys
import app.recording.Operation
import app.recording.Recorder
import app.resources.ResourceHandle
import app.session.FailureSignal
import app.session.ResourceSession
import app.store.ElementGroup
import app.store.ElementSequence
import app.store.ValueCounts
import app.tasks.TaskLambda
import app.tree.LayoutElement
import app.tree.Traversal
import app.tree.TraversalAction
import app.views.ViewNames
import io.sentry.android.replay.ReplayIntegration
import io.sentry.f0_2
import io.sentry.w2_2
import java.util.ArrayList
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda
import okhttp3.Response

class SwitchLambda(
    val kind: Int,
    val payload: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Checks the cache under its lock, loads outside the lock, then stores under the lock again,
     * so the lock is never held while loading. A cached result that is not cacheable is evicted
     * and loaded again.
     */
    private fun resolveFont(argument: Any?): Any? {
        val source = argument as FontRequest
        // Copies the request field by field before using it as the cache key.
        val request = FontRequest(source.family, source.weight, source.style, source.synthesis)
        val resolver = payload as FontResolver
        val cache = resolver.cache
        val loader = TaskLambda(7, resolver, request)
        synchronized(cache.lock) {
            val cached = (cache.store as LruStore).get(request) as FontResult?
            if (cached != null) {
                if (cached.cacheable) {
                    return cached.value
                }
                (cache.store as LruStore).remove(request)
            }
        }
        // Any loader failure surfaces as IllegalStateException with the original as its cause.
        val result = try {
            loader.invoke(TaskLambda(8, cache, request)) as FontResult
        } catch (e: Exception) {
            throw IllegalStateException("Could not load font", e)
        }
        synchronized(cache.lock) {
            // Another thread may have stored a result meanwhile; that entry is kept, but this call
            // still returns its own value.
            if ((cache.store as LruStore).get(request) == null && result.cacheable) {
                (cache.store as LruStore).put(request, result)
            }
        }
        return result.value
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        argument: Any?,
    ): Any? = when (kind) {
        0 -> Unit
        1 -> {
            val invalid = argument as PersistentIntSet
            // nextId++ yields the old value, so each scope gets a distinct id while the lock is
            // held.
            val id = synchronized(IdRegistry.lock) { IdRegistry.nextId++ }
            val observer = payload as Function1<Any?, Any?>
            ReadOnlyScope(id, invalid, observer)
        }
        2 -> {
            val invalid = argument as PersistentIntSet
            val scope = (payload as SwitchLambda).invoke(invalid) as Scope
            // openIds is a PersistentIntSet, so the set returned by plus must be stored back.
            synchronized(IdRegistry.lock) { IdRegistry.openIds = IdRegistry.openIds.plus(scope.currentId()) }
            scope
        }
        3 -> {
            val observer = payload as ReadObserver
            synchronized(observer.lock) {
                // Assumes a current record with a scope; otherwise !! throws NullPointerException.
                val record = observer.current!!
                val scope = record.scope!!
                val token = record.token
                var values = record.values
                // The counts are created lazily, once per record, and registered under its scope
                // in record.scopes.
                if (values == null) {
                    values = ValueCounts()
                    record.values = values
                    record.scopes.put(scope, values)
                }
                record.record(argument, token, scope, values)
            }
            Unit
        }
        4 -> {
            val node = argument as ChainNode
            // A detached owner prunes its whole subtree.
            if (!node.owner.isAttached) {
                TraversalAction.SkipSubtreeAndContinueTraversal
            } else {
                val pending = node.pending
                val action = TraversalAction.ContinueTraversal
                if (pending != null) {
                    val visitor = payload as ChainVisitor
                    val pendingNode = pending as ChainNode
                    // The pending node is visited with a fresh kind-4 lambda, and its descendants
                    // too only if that visit continues; pending and pendingData are cleared either
                    // way.
                    val nested = SwitchLambda(4, visitor)
                    if (nested.invoke(pendingNode) == action) {
                        Traversal.visitDescendants(pendingNode, nested)
                    }
                }
                node.pending = null
                node.pendingData = null
                action
            }
        }
        5 -> {
            (payload as Continuation<Unit>).resume(Unit)
            Unit
        }
        // Reads the callback from the holder on each call, so a replaced callback takes effect.
        6 -> {
            ((payload as CallbackHolder).callback as Function1<Any?, Any?>).invoke(argument)
            Unit
        }
        7 -> {
            (payload as CompletionTarget).finish()
            Unit
        }
        8 -> {
            val cause = argument as Throwable?
            val session = payload as ResourceSession
            if (cause != null) {
                session.events.post(FailureSignal(cause))
            }
            // Closes the resource only if the lazy value was already created, so completion never
            // creates it just to close it.
            if (session.resource.isInitialized()) {
                (session.resource.value as ResourceHandle).close()
            }
            Unit
        }
        9 -> {
            Recorder.record(argument as Recorder, payload as Operation)
            Unit
        }
        10 -> {
            val recorder = argument as Recorder
            val operations = payload as ArrayList<Operation>
            val size = operations.size
            // Replays the operations in list order.
            for (i in 0..<size) {
                Recorder.record(recorder, operations[i])
            }
            Unit
        }
        11 -> {
            val element = argument as LayoutElement
            (payload as ElementConsumer).accept(element)
            true
        }
        12 -> {
            (payload as SettableTask).cancel(false)
            Unit
        }
        13 -> {
            val entry = argument as Map.Entry<*, *>
            val names = payload as Collection<String>
            // True when the entry's view name is among the payload names, so it can filter a map
            // of views.
            val view = entry.value as View
            names.contains(ViewNames.nameOf(view))
        }
        14 -> {
            val properties = argument as PropertyBag
            val key = PropertyKeys.textList
            // The stored value is a one-element list holding the payload string.
            val value: Any = listOf(payload as String)
            val values = properties.values
            // Actions are merged with an already present action instead of replacing it
            if (value is LabeledAction && values.containsKey(key)) {
                val previous = values[key] as LabeledAction
                values[key] = LabeledAction(value.label ?: previous.label, value.action ?: previous.action)
            } else {
                values[key] = value
            }
            Unit
        }
        15 -> resolveFont(argument)
        16 -> {
            val newTimestamp = argument as Date
            val integration = payload as ReplayIntegration
            val strategy = integration.u
            if (strategy != null) {
                val next = (strategy as io.sentry.android.replay.capture.c_2).j()!! + 1
                strategy.l(next)
            }
            val current = integration.u
            if (current != null) {
                (current as io.sentry.android.replay.capture.c_2).m(newTimestamp)
            }
            Unit
        }
        17 -> {
            val views = argument as ArrayList<View>
            val recorder = payload as io.sentry.android.replay.r_2
            // use closes what e.a() returns even if addAll throws; the branch returns the
            // collection it added to.
            recorder.e.a().use {
                val collected = recorder.m
                collected.addAll(views)
                collected
            }
        }
        18 -> {
            val span = argument as f0_2
            val proxies = payload as List<Any?>
            // Skips the "proxies" entry when the list is empty.
            if (!proxies.isEmpty()) {
                span.z(proxies.joinToString(transform = io.sentry.okhttp.d_2.i), "proxies")
            }
            Unit
        }
        19 -> {
            val span = argument as f0_2
            val response = payload as Response
            span.z(response.code(), "http.response.status_code")
            // The status derived from the HTTP code is set only when span.a() is null, so an
            // existing status is kept.
            if (span.a() == null) {
                span.b(w2_2.fromHttpStatusCode(response.code()))
            }
            Unit
        }
        20 -> {
            // Accepts any Number and stores it converted to Long.
            val value = (argument as Number).toLong()
            (payload as io.sentry.protocol.m_2).q = value
            Unit
        }
        21 -> {
            val value = (argument as Number).toLong()
            (payload as io.sentry.protocol.o_2).m = value
            Unit
        }
        // Kinds 22 and above format an element, printing "(this)" when it is the group or sequence
        // itself instead of calling its toString.
        22 -> if (argument === (payload as ElementGroup)) "(this)" else argument.toString()
        else -> if (argument === (payload as ElementSequence)) "(this)" else argument.toString()
    }
}
