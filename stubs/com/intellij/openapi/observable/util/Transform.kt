// Stand-in for the IDE platform (host): a property seen through a function.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty

/** The value of this property as [transform] makes it, told of each change as this one is. */
fun <T, R> ObservableProperty<T>.transform(transform: (T) -> R): ObservableProperty<R> {
    val source = this
    return object : ObservableProperty<R> {
        override fun get(): R = transform(source.get())
        override fun afterChange(listener: (R) -> Unit) = source.afterChange { listener(transform(it)) }
    }
}
