// Stand-in for the IDE platform (host): which thread holds write access. A write action, and a change
// the VFS makes, hold it while their block runs; a read action needs no lock here.
package com.intellij.openapi.application

object WriteAccess {
    private val depth = ThreadLocal.withInitial { 0 }

    val isAllowed: Boolean get() = depth.get() > 0

    fun <T> run(block: () -> T): T {
        depth.set(depth.get() + 1)
        try {
            return block()
        } finally {
            depth.set(depth.get() - 1)
        }
    }
}

/** A read action run in the calling coroutine's context. */
suspend fun <T> readActionUndispatched(action: () -> T): T = action()
