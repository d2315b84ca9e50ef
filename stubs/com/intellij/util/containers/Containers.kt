// Stand-in for the IDE platform (host): container helpers.
package com.intellij.util.containers

/** Values become keys; where two keys share a value, the later one stays. */
fun <K, V> Map<K, V>.reverse(): Map<V, K> = entries.associate { (k, v) -> v to k }

/** A copy of the map with [key] set to [value]. */
fun <K, V> Map<K, V>.with(key: K, value: V): Map<K, V> = this + (key to value)
