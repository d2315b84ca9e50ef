// Stand-in for the protocol framework: a scheduler that runs what it is given at once, on the
// calling thread.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.reactive.IScheduler

object SynchronousScheduler : IScheduler {
    override fun queue(action: () -> Unit) = action()
    override val isActive: Boolean get() = true
}
