/*
 * Queues items sent from any thread and processes them one at a time in a single coroutine loop,
 * returning each result through the Deferred that send returns. send appends to a concurrent deque
 * and then completes a one-shot signal. The loop takes that signal, drains the deque while
 * flagging itself busy, then waits on the signal, so an item added during a drain triggers another
 * pass. flush waits on the busy flag until the deque is empty. When the scope's processing job
 * ends, a second loop on a global dispatcher fails every queued and later item with a
 * cancellation.
 */
package com.jetbrains.rider.utils.threading

import com.intellij.platform.ijent.coroutineDispatcher
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * Processes incoming elements sequentially in the set scope.
 * Prevents cancellation of the internal processing in case of exceptions.
 * Cancels all further [send] calls in case of parent scope cancellation.
 */
class AsyncItemsProcessor<TIn, TOut> private constructor (
    private val yieldTimeoutNs: Long,
    private val coroutineDispatcher: CoroutineDispatcher,
) {
    /**
     * Each entry pairs the caller's promise with its input. An entry is removed only after its
     * promise is settled, so isEmpty stays false while an item is in progress.
     */
    private val queue = ConcurrentLinkedDeque<Pair<CompletableDeferred<TOut>, TIn>>()

    /**
     * send completes the current instance to wake the loop, and the loop swaps in a fresh instance
     * once it has been completed.
     */
    private val signal = AtomicReference(CompletableDeferred<Unit>())

    /**
     * True while drain runs. flush waits for it to return to false.
     */
    private val inProcessFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    @Volatile
    private var cancelledException: CancellationException? = null

    fun isEmpty(): Boolean {
        return queue.isEmpty()
    }

    suspend fun flush() {
        // The queue is checked again after each idle observation, because items sent after a drain
        // leave the flag false until the loop wakes again.
        while (!isEmpty()) {
            withContext(coroutineDispatcher) {
                inProcessFlow.first { !it }
            }
        }
    }

    fun send(item: TIn): Deferred<TOut> {
        val promise = CompletableDeferred<TOut>()
        // Once the parent scope has ended, the promise fails at once and the item is never queued.
        cancelledException?.let {
            promise.completeExceptionally(it)
            return promise
        }
        queue.add(promise to item)
        // signal updated only after queue
        signal.get().complete(Unit)
        return promise
    }

    fun dumpPendingRequests(): String {
        var visited = false
        return buildString {
            queue.asSequence().toList().forEach { (_, item) ->
                visited = true
                appendLine("Entity: $item")
            }
        }.let {
            buildString {
                if (visited) {
                    appendLine("Pending requests:")
                    append(it)
                }
                else {
                    appendLine("No pending requests")
                }
            }
        }
    }

    private suspend fun processLoop(process: suspend (CompletableDeferred<TOut>, TIn) -> Unit) {
        while (true) {
            // use oneshot signal to avoid event loss next loop iteration
            val currentSignal = getOrRenewSignal()
            inProcessFlow.value = true
            try {
                drain(process)
            }
            finally {
                inProcessFlow.value = false
            }
            // Wait until data is available
            currentSignal.join()
        }
    }

    /**
     * The deque's iterator is weakly consistent, so items added during a pass can be picked up in
     * the same pass. After an item, if more than yieldTimeoutNs has passed since the last yield,
     * the loop yields. With the default of 50 ms that threshold is 50,000,000 ns.
     */
    private suspend fun drain(process: suspend (CompletableDeferred<TOut>, TIn) -> Unit) {
        var start = System.nanoTime()
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            val (job, item) = iterator.next()
            try {
                try {
                    process(job, item)
                    if (System.nanoTime() - start > yieldTimeoutNs) {
                        yield()
                        start = System.nanoTime()
                    }
                }
                catch (error: Throwable) {
                    // A failing item completes only its own promise; draining continues with the
                    // next one, unless the drain itself was cancelled.
                    job.completeExceptionally(error)
                    currentCoroutineContext().ensureActive()
                }
            }
            finally {
                // Removing the entry in finally means it leaves the queue even when processing
                // throws or cancellation propagates.
                iterator.remove()
            }
        }
    }

    /**
     * If a send completes the returned signal after this check, join returns at once and the next
     * iteration renews it, so no wake-up is lost.
     */
    private fun getOrRenewSignal(): CompletableDeferred<Unit> =
        signal.getAcquire().run {
            if (isCompleted) {
                CompletableDeferred<Unit>().also { signal.set(it) }
            }
            else {
                this
            }
        }

    companion object {
        /**
         * This dispatcher is shared by every processor and limited to parallelism 1.
         */
        private val independentDispatcher = Dispatchers.IO.limitedParallelism(1)

        @OptIn(DelicateCoroutinesApi::class)
        fun<TIn, TOut> create(
            scope: CoroutineScope,
            yieldTimeout: Duration = 50.milliseconds,
            process: suspend (TIn) -> TOut,
        ) = AsyncItemsProcessor<TIn, TOut>(yieldTimeout.inWholeNanoseconds, scope.coroutineDispatcher()).also { executor ->
            val processingJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                // processLoop only returns by throwing, so this job ends only through cancellation
                // or an error.
                executor.processLoop { job, item ->
                    job.complete(process(item))
                }
            }
            // Cancel all old [send] calls if parent [scope] is cancelled.
            GlobalScope.launch(independentDispatcher, start = CoroutineStart.UNDISPATCHED) {
                processingJob.join()
                val exception = CancellationException("Parent scope: $scope is cancelled")
                // Setting this before the loop makes later sends fail directly, while the loop
                // fails the entries that were already queued.
                executor.cancelledException = exception
                executor.processLoop { job, _ ->
                    job.completeExceptionally(exception)
                }
            }
        }
    }
}
