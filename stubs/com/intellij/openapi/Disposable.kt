// Stand-in for the IDE platform (host): something to release when its parent goes.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()
}
