// Stand-in for the IDE platform's protocol glue (host): running a block on the event thread.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> withUiContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.EDT, block)
