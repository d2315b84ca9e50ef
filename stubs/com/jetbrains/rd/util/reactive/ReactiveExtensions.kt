// Stand-in for the protocol framework: more ways to listen to signals and properties.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CompletableDeferred

/** [handler] hears the first value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
    val once = lifetime.createNested()
    advise(once) { value ->
        if (once.isAlive) {
            once.terminate()
            handler(value)
        }
    }
}

/** For each time the value is false: [handler] gets a lifetime that ends when it turns true. */
fun IPropertyView<Boolean>.whenFalse(lifetime: Lifetime, handler: (Lifetime) -> Unit) {
    var current: LifetimeDefinition? = null
    advise(lifetime) { value ->
        if (!value && current == null) current = lifetime.createNested().also(handler)
        else if (value) current?.let { current = null; it.terminate() }
    }
}

/** The value once it is not null: at once when it is not now. */
suspend fun <T : Any> IPropertyView<T?>.nextNotNullValue(): T {
    val result = CompletableDeferred<T>()
    val lifetime = Lifetime.define()
    try {
        advise(lifetime) { value -> if (value != null) result.complete(value) }
        return result.await()
    } finally {
        lifetime.terminate()
    }
}

/** Returns once the value is true: at once when it is now. */
suspend fun IPropertyView<Boolean>.nextTrueValue() {
    val result = CompletableDeferred<Unit>()
    val lifetime = Lifetime.define()
    try {
        advise(lifetime) { value -> if (value) result.complete(Unit) }
        result.await()
    } finally {
        lifetime.terminate()
    }
}
