// Stand-in for the IDE platform (host): progress indicators, and running suspending code from
// blocking code.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

interface ProgressIndicator {
    val isCanceled: Boolean
    fun cancel()
}

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }
