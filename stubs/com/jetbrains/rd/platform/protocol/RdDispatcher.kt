// Stand-in for the protocol platform (host): the dispatcher a protocol delivers its messages with,
// which checks threads and pumps queued messages. This stand-in's schedulers run what they get at
// once on the calling thread, so there is no thread check or pumping to suspend.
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
