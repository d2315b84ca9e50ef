// Stand-in for the protocol platform (host): the dispatcher a protocol delivers its messages with.
// It runs what it is given at once on the calling thread, but while pumping is held off it keeps it
// and runs it, in order, when the hold ends.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler

interface IRdDispatcher : IScheduler {
    /** Until [lifetime] ends, the current background thread may use the protocol and queued messages wait. */
    fun allowBackgroundThreadAndSuppressPumping(lifetime: Lifetime)

    /** Until [lifetime] ends, any background thread may use the protocol and queued messages wait. */
    fun allowAllBackgroundThreadsAndSuppressPumping(lifetime: Lifetime)
}

val IScheduler.asRdDispatcher: IRdDispatcher
    get() = this as? IRdDispatcher ?: object : IRdDispatcher, IScheduler by this {
        override fun allowBackgroundThreadAndSuppressPumping(lifetime: Lifetime) {}
        override fun allowAllBackgroundThreadsAndSuppressPumping(lifetime: Lifetime) {}
    }

class RdDispatcher : IRdDispatcher {
    private val kept = ArrayList<() -> Unit>()
    private var holds = 0

    override val isActive: Boolean get() = true

    override fun queue(action: () -> Unit) {
        synchronized(kept) {
            if (holds > 0) return run { kept.add(action) }
        }
        action()
    }

    override fun allowBackgroundThreadAndSuppressPumping(lifetime: Lifetime) = allowAllBackgroundThreadsAndSuppressPumping(lifetime)

    override fun allowAllBackgroundThreadsAndSuppressPumping(lifetime: Lifetime) {
        synchronized(kept) { holds++ }
        lifetime.onTermination {
            val toRun = synchronized(kept) {
                holds--
                if (holds > 0) emptyList() else kept.toList().also { kept.clear() }
            }
            toRun.forEach { it() }
        }
    }
}
