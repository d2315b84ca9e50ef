// Stand-in for the IDE platform (host): disposal trees, keys, user data and small functional types.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

object Disposer {
    private val children = HashMap<Disposable, MutableList<Disposable>>()
    private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

    fun register(parent: Disposable, child: Disposable) {
        if (synchronized(this) { parent in disposed }) throw com.intellij.util.IncorrectOperationException("$parent has already been disposed; $child cannot be registered under it")
        synchronized(this) { children.getOrPut(parent) { mutableListOf() }.add(child) }
    }

    /** Disposes the children, last registered first, then [disposable] itself, once. */
    fun dispose(disposable: Disposable) {
        val kids = synchronized(this) {
            if (!disposed.add(disposable)) return
            children.remove(disposable).orEmpty()
        }
        // When a child's dispose throws, the rest of the children and the disposable itself are
        // never disposed here, unlike the platform's Disposer, which goes on and reports the
        // failures afterwards.
        kids.asReversed().forEach { dispose(it) }
        disposable.dispose()
    }

    fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

    fun newDisposable(debugName: String = "newDisposable"): Disposable = object : Disposable {
        override fun dispose() {}
        override fun toString() = debugName
    }
}

class Key<T>(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmStatic
        fun <T> create(name: String) = Key<T>(name)
    }
}

interface UserDataHolder {
    fun <T> getUserData(key: Key<T>): T?
    fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
    private val data = ConcurrentHashMap<Key<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    override fun <T> getUserData(key: Key<T>): T? = data[key] as T?

    override fun <T> putUserData(key: Key<T>, value: T?) {
        if (value == null) data.remove(key) else data[key] = value
    }
}

fun interface Computable<T> {
    fun compute(): T
}

fun interface ThrowableComputable<T, E : Throwable> {
    fun compute(): T
}
