// Stand-in for the protocol framework's coroutine helpers: a lifetime and a scope that end
// together, whichever ends first.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

fun LifetimeDefinition.synchronizeWith(scope: CoroutineScope) {
    val job = scope.coroutineContext.job
    job.invokeOnCompletion { terminate() }
    onTermination { job.cancel() }
}
