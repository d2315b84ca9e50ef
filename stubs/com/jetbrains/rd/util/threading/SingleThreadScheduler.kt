// Stand-in for the protocol framework's schedulers: one thread of its own runs what is queued, in
// order, until the lifetime ends.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.Executors

class SingleThreadScheduler(lifetime: Lifetime, name: String) : IScheduler {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } }

    init {
        lifetime.onTermination { executor.shutdown() }
    }

    override fun queue(action: () -> Unit) {
        if (!executor.isShutdown) executor.execute(action)
    }

    override val isActive: Boolean get() = !executor.isShutdown
}
