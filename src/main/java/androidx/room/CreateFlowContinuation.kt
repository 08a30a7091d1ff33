/*
 * Reruns a query whenever an invalidation tracker reports a change to the observed tables, and
 * hands each result to a flow collector. invoke copies the constructor arguments into a fresh
 * instance that holds the collector, then calls invokeSuspend on that copy. invokeSuspend connects
 * a tracker observer to a conflated channel and loops over that channel on a database dispatcher.
 * For each signal it runs the callable there, then switches back to the caller's context to emit
 * the result. The observer is registered inside the dispatcher block and removed in a finally
 * block, so it lives only as long as the loop.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// Body of the flow built by CoroutinesRoom.Companion.createFlow: runs the query again each time
// the observed tables are invalidated and emits every result to the collector.
internal class CreateFlowContinuation<T>(
    val tableNames: Array<String>,
    val inTransaction: Boolean,
    val db: RoomDatabase,
    val callable: Callable<T>
) {
    private lateinit var producerScope: FlowCollector<T>
    private lateinit var channel: Channel<Unit>
    private lateinit var observer: InvalidationTracker.Observer
    private lateinit var context: CoroutineContext
    private lateinit var dispatcher: CoroutineDispatcher

    /**
     * Builds a separate instance with the same arguments plus the collector, so the lateinit
     * fields of this instance are never set and it can be reused for several collections.
     */
    fun create(pScope: FlowCollector<T>): CreateFlowContinuation<T> {
        val continuation = CreateFlowContinuation(tableNames, inTransaction, db, callable)
        continuation.producerScope = pScope
        return continuation
    }

    suspend fun invoke(pScope: FlowCollector<T>) {
        create(pScope).invokeSuspend()
    }

    suspend fun invokeSuspend() {
        // Conflated, so several invalidations that arrive while a query runs collapse into one
        // pending signal and cause one rerun, not one per change.
        channel = Channel(Channel.CONFLATED)
        observer = object : InvalidationTracker.Observer(tableNames) {
            override fun onInvalidated(tables: Set<String>) {
                channel.offer(Unit)
            }
        }
        // First signal so the query runs once right away.
        channel.offer(Unit)
        // Captured before the withContext switch so that emit later runs in the collector's
        // context rather than on the database dispatcher.
        context = coroutineContext
        // Transactional flows run on the transaction dispatcher, all others on the query
        // dispatcher.
        dispatcher = if (inTransaction) db.transactionDispatcher else db.getQueryDispatcher()

        withContext(dispatcher) {
            db.invalidationTracker.addObserver(observer)
            try {
                val iterator = channel.iterator()
                // Suspends until a signal is pending; an exception from the callable or from emit
                // leaves the loop.
                while (iterator.hasNext()) {
                    iterator.next()
                    val value = callable.call()
                    withContext(context) {
                        producerScope.emit(value)
                    }
                }
            } finally {
                // Runs on normal exit, on failure and on cancellation, so the tracker does not
                // keep notifying a finished flow.
                db.invalidationTracker.removeObserver(observer)
            }
        }
    }

}
