// Stand-in for the IDE platform (host): components whose state the host keeps. The state lives in
// memory here; the annotations say where the host would store it.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage> = [], val reloadable: Boolean = true)

annotation class Storage(val value: String = "")

/** Holds an immutable state object that is replaced as a whole by [updateState]. */
abstract class SerializablePersistentStateComponent<T : Any>(initialState: T) {
    @Volatile
    private var current: T = initialState

    val state: T get() = current

    fun loadState(state: T) {
        current = state
    }

    /** Replaces the state with what [updateFunction] makes of it; returns the new state. */
    fun updateState(updateFunction: (T) -> T): T = synchronized(this) { updateFunction(current).also { current = it } }
}
