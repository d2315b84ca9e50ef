// Stand-in for the protocol framework's collection helpers.
package com.jetbrains.rd.util

import java.util.concurrent.ConcurrentHashMap

fun <K : Any, V : Any> concurrentMapOf(): ConcurrentHashMap<K, V> = ConcurrentHashMap()
