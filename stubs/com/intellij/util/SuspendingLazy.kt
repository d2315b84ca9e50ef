// Stand-in for the IDE platform (host): a value computed once, in a scope, by the first caller
// that asks for it; later and concurrent callers wait for the same value.
package com.intellij.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

interface SuspendingLazy<out T> {
    suspend fun getValue(): T
}

fun <T> CoroutineScope.suspendingLazy(initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> {
    val deferred = async(start = CoroutineStart.LAZY, block = initializer)
    return object : SuspendingLazy<T> {
        override suspend fun getValue(): T = deferred.await()
    }
}
