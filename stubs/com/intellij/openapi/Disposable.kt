// Stand-in for the IDE platform (host): something to release when its parent goes.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()

    /** A disposable with nothing of its own to release. */
    interface Default : Disposable {
        override fun dispose() {}
    }
}
