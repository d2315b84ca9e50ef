// Stand-in for the IDE platform (host): a node of a tree view, holding the value it shows.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

abstract class AbstractTreeNode<T : Any>(val project: Project?, open val value: T) : Navigatable {
    override fun navigate(requestFocus: Boolean) {
        (value as? Navigatable)?.navigate(requestFocus)
    }

    override fun canNavigate(): Boolean = (value as? Navigatable)?.canNavigate() ?: false
}
