// Stand-in for the IDE platform (host): something that can say it no longer matters.
package com.intellij.openapi.util

fun interface Expirable {
    fun isExpired(): Boolean
}
