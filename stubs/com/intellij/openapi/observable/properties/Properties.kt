// Stand-in for the IDE platform (host): properties whose changes can be listened to.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

interface ObservableProperty<T> {
    fun get(): T

    /** [listener] hears each new value. */
    fun afterChange(listener: (T) -> Unit)
}

interface ObservableMutableProperty<T> : ObservableProperty<T> {
    fun set(value: T)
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
