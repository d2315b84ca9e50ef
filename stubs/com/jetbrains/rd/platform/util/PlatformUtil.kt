// Stand-in for the protocol platform (host): the application if any, and
// calls as promises.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.jetbrains.concurrency.AsyncPromise
import java.util.concurrent.CancellationException

fun getApplicationOrNull(): Application? = runCatching { ApplicationManager.getApplication() }.getOrNull()

/** A promise of the call's result; it is cancelled when [lifetime] ends first. */
fun <T> IRdTask<T>.toAsyncPromise(lifetime: Lifetime): AsyncPromise<T> {
    val promise = AsyncPromise<T>()
    result.advise(lifetime) { res ->
        when (res) {
            null -> {}
            is RdTaskResult.Success -> promise.setResult(res.value)
            is RdTaskResult.Cancelled -> promise.setError(CancellationException("Call cancelled"))
            is RdTaskResult.Fault -> promise.setError(RuntimeException(res.reasonMessage))
        }
    }
    lifetime.onTermination { promise.setError(CancellationException("Lifetime ended")) }
    return promise
}
