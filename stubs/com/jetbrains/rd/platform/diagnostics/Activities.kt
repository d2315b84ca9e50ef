// Stand-in for the protocol platform (host): a named piece of work logged with how long it took.
package com.jetbrains.rd.platform.diagnostics

import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.TimeUnit

inline fun <T> Logger.doActivity(name: String, block: () -> T): T {
    val start = System.nanoTime()
    info("$name started")
    try {
        return block()
    } finally {
        info("$name finished in ${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)} ms")
    }
}
