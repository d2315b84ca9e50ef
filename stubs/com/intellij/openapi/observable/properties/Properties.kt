// Stand-in for the IDE platform (host): values a screen binds to, which tell their listeners of
// each change.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

interface ObservableProperty<T> {
    fun get(): T

    /** Calls [listener] with the new value after each later change. */
    fun afterChange(listener: (T) -> Unit)
}

interface ObservableMutableProperty<T> : ObservableProperty<T> {
    fun set(value: T)
}

class AtomicProperty<T>(initialValue: T) : ObservableMutableProperty<T> {
    @Volatile
    private var value = initialValue
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    override fun get(): T = value

    override fun set(value: T) {
        this.value = value
        listeners.forEach { it(value) }
    }

    override fun afterChange(listener: (T) -> Unit) {
        listeners.add(listener)
    }
}

class AtomicBooleanProperty(initial: Boolean) : ObservableMutableProperty<Boolean> {
    private val value = AtomicBoolean(initial)
    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    override fun get() = value.get()

    override fun set(value: Boolean) {
        if (this.value.getAndSet(value) != value) listeners.forEach { it(value) }
    }

    override fun afterChange(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }
}
