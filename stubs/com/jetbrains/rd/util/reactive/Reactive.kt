// Stand-in for the protocol framework's reactive primitives: signals and properties that call their
// handlers, each for as long as the lifetime it was advised with lives.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface ISource<out T> {
    fun advise(lifetime: Lifetime, handler: (T) -> Unit)

    /** [handler] hears each value through [scheduler]. */
    fun adviseOn(lifetime: Lifetime, scheduler: IScheduler, handler: (T) -> Unit) = advise(lifetime) { value -> scheduler.queue { handler(value) } }
}

interface ISignal<T> : ISource<T> {
    fun fire(value: T)
}

interface IAsyncSignal<T> : ISignal<T> {
    var async: Boolean
}

fun ISignal<Unit>.fire() = fire(Unit)

interface IPropertyView<out T> : ISource<T> {
    val value: T
    val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
    override var value: T
    fun set(newValue: T) { value = newValue }
}

interface IOptPropertyView<out T : Any> : ISource<T> {
    val valueOrNull: T?
    val change: ISource<T>
    val hasValue: Boolean get() = valueOrNull != null
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
    fun set(newValue: T)
}

/** Runs queued actions; a response or a handler may be delivered through one. */
interface IScheduler {
    fun queue(action: () -> Unit)
    val isActive: Boolean
}

/** Handlers by lifetime; the base of the signals and properties here. */
open class Signal<T> : ISignal<T> {
    private val handlers = ArrayList<(T) -> Unit>()

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (lifetime.isNotAlive) return
        synchronized(handlers) { handlers.add(handler) }
        lifetime.onTermination { synchronized(handlers) { handlers.remove(handler) } }
    }

    override fun fire(value: T) {
        synchronized(handlers) { handlers.toList() }.forEach { it(value) }
    }
}

/** A property calls a new handler with its value at once, then with each new value. */
open class Property<T>(initial: T) : IProperty<T> {
    final override val change = Signal<T>()

    @Volatile
    private var current: T = initial

    override var value: T
        get() = current
        set(newValue) {
            if (current == newValue) return
            current = newValue
            change.fire(newValue)
        }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (lifetime.isNotAlive) return
        change.advise(lifetime, handler)
        handler(current)
    }
}

/** An optional property holds no value until the first set. */
open class OptProperty<T : Any> : IOptProperty<T> {
    final override val change = Signal<T>()

    @Volatile
    final override var valueOrNull: T? = null
        private set

    override fun set(newValue: T) {
        if (valueOrNull == newValue) return
        valueOrNull = newValue
        change.fire(newValue)
    }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (lifetime.isNotAlive) return
        change.advise(lifetime, handler)
        valueOrNull?.let(handler)
    }
}

/** True only when a value is set and it is true. */
val IOptPropertyView<Boolean>.hasTrueValue: Boolean get() = valueOrNull == true
