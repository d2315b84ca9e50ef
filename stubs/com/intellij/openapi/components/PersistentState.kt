// Stand-in for the IDE platform (host): components whose state the host keeps on disk. The host
// loads the state when the component is made and writes it when its project or application
// closes, to the file @State names.
package com.intellij.openapi.components

annotation class State(val name: String, val storages: Array<Storage> = [], val reloadable: Boolean = true)

annotation class Storage(val value: String = "")

interface PersistentStateComponent<T : Any> {
    val state: T?
    fun loadState(state: T)
}

abstract class SerializablePersistentStateComponent<T : Any>(initialState: T) : PersistentStateComponent<T> {
    @Volatile
    private var current: T = initialState

    final override val state: T get() = current

    override fun loadState(state: T) {
        current = state
    }

    /** Replaces the state by what [updateFunction] makes of it. */
    fun updateState(updateFunction: (currentState: T) -> T): T = synchronized(this) {
        updateFunction(current).also { current = it }
    }
}
