package com.jetbrains.rider.utils.threading

import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Processes the items enqueued one at a time, in order, on a background thread of its own. A failing
 * item is logged and the queue goes on.
 */
class BackgroundProcessQueue<T>(private val processor: (T) -> Unit) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "BackgroundProcessQueue").apply { isDaemon = true } }
    private val pending = AtomicInteger()

    fun enqueue(item: T) {
        pending.incrementAndGet()
        executor.execute {
            try {
                processor(item)
            } catch (t: Throwable) {
                logger.error("Failed to process $item", t)
            } finally {
                pending.decrementAndGet()
            }
        }
    }

    /** True once every item enqueued so far is processed. */
    fun isReady(): Boolean = pending.get() == 0

    private companion object {
        val logger = Logger.getInstance(BackgroundProcessQueue::class.java)
    }
}
