// Stand-in for the IDE platform (host): something that can be navigated to.
package com.intellij.pom

interface Navigatable {
    fun navigate(requestFocus: Boolean)
    fun canNavigate(): Boolean
}
