// Stand-in for the IDE platform's coroutine helpers (host): a named scope that is cancelled with
// its parent and whose failures stay its own.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job

fun CoroutineScope.childScope(name: String): CoroutineScope =
    CoroutineScope(coroutineContext + SupervisorJob(coroutineContext.job) + CoroutineName(name))
