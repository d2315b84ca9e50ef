// Stand-in for the host's promises: a result or an error, set once, handed to each handler.
package org.jetbrains.concurrency

/**
 * Keeps the first outcome from setResult or setError and ignores later ones; a handler added once
 * the promise is done runs at once, on the calling thread.
 */
class AsyncPromise<T> {
    private var done = false
    private var value: T? = null
    private var error: Throwable? = null
    private val successHandlers = mutableListOf<(T) -> Unit>()
    private val errorHandlers = mutableListOf<(Throwable) -> Unit>()

    fun setResult(result: T) {
        val handlers = synchronized(this) {
            if (done) return
            done = true
            value = result
            successHandlers.toList()
        }
        handlers.forEach { it(result) }
    }

    fun setError(e: Throwable) {
        val handlers = synchronized(this) {
            if (done) return
            done = true
            error = e
            errorHandlers.toList()
        }
        handlers.forEach { it(e) }
    }

    fun onSuccess(handler: (T) -> Unit): AsyncPromise<T> {
        val now = synchronized(this) {
            if (!done) successHandlers.add(handler)
            done && error == null
        }
        @Suppress("UNCHECKED_CAST")
        if (now) handler(value as T)
        return this
    }

    fun onError(handler: (Throwable) -> Unit): AsyncPromise<T> {
        val failed = synchronized(this) {
            if (!done) errorHandlers.add(handler)
            error
        }
        failed?.let(handler)
        return this
    }
}
