// Stand-in for the IDE platform (host): the dispatcher a coroutine scope runs on.
package com.intellij.platform.ijent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.ContinuationInterceptor

fun CoroutineScope.coroutineDispatcher(): CoroutineDispatcher =
    coroutineContext[ContinuationInterceptor] as? CoroutineDispatcher ?: Dispatchers.Default
