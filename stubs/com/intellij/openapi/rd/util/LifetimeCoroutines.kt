// Stand-in for the IDE platform's protocol utilities (host): coroutines started under a lifetime,
// cancelled when it ends.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Runs [action] on a background thread; it is cancelled when the lifetime ends. */
fun <T> Lifetime.startLongBackgroundAsync(action: suspend CoroutineScope.() -> T): Deferred<T> {
    val deferred = CoroutineScope(Dispatchers.Default).async(start = CoroutineStart.LAZY) { action() }
    onTermination { deferred.cancel() }
    deferred.start()
    return deferred
}
