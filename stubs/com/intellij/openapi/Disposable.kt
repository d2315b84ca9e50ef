// Stand-in for the IDE platform (host): something to release when its parent goes.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()

    /** Has nothing of its own to release: a parent for what is registered under it. */
    interface Default : Disposable {
        override fun dispose() {}
    }
}
