// Stand-in for the IDE platform (host): a coroutine scope seen as a disposable.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/** A disposable that is disposed when the scope's job completes. */
fun CoroutineScope.asDisposable(): Disposable {
    val disposable = Disposer.newDisposable("CoroutineScope.asDisposable")
    coroutineContext.job.invokeOnCompletion { Disposer.dispose(disposable) }
    return disposable
}
