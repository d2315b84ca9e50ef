// Stand-in for the IDE platform (host): a node of a tree view, showing one value; navigating to it
// navigates to its value.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

abstract class AbstractTreeNode<T : Any>(val project: Project?, val value: T) : Navigatable {
    abstract fun getChildren(): Collection<AbstractTreeNode<*>>

    override fun navigate(requestFocus: Boolean) {
        (value as? Navigatable)?.navigate(requestFocus)
    }

    override fun canNavigate(): Boolean = (value as? Navigatable)?.canNavigate() ?: false

    override fun toString() = value.toString()
}
