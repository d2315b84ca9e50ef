// Stand-in for the protocol framework's reactive helpers on optional properties.
package com.jetbrains.rd.util.reactive

/** The value, or [default] while none is set. */
fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default
