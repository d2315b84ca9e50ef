// Stand-in for the protocol framework: coroutines that live no longer than a lifetime.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

private val logUncaught = CoroutineExceptionHandler { _, e -> Logger.getInstance("Lifetime.launch").error(e) }

/** Starts [block]; it is cancelled when the lifetime ends. A failure it does not handle is logged as an error. */
fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
    val job = CoroutineScope(logUncaught + context).launch(block = block)
    if (this !== Lifetime.Eternal) onTermination { job.cancel() }
    else {
        eternalJobs.add(job)
        job.invokeOnCompletion { eternalJobs.remove(job) }
    }
    return job
}

/** What was started on the eternal lifetime and has not ended; the host waits for it when it exits. */
val eternalJobs: MutableSet<Job> = ConcurrentHashMap.newKeySet()
