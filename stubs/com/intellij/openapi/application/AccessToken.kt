// Stand-in for the IDE platform (host): something held until it is closed.
package com.intellij.openapi.application

abstract class AccessToken : AutoCloseable {
    abstract fun finish()

    override fun close() = finish()
}
