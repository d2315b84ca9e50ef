// Stand-in for the IDE platform (host): operations on observable boolean properties.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty

/** True while this is false; it changes with this. */
fun ObservableProperty<Boolean>.not(): ObservableProperty<Boolean> {
    val source = this
    return object : ObservableProperty<Boolean> {
        override fun get() = !source.get()
        override fun afterChange(listener: (Boolean) -> Unit) = source.afterChange { listener(!it) }
    }
}
