// Stand-in for the IDE platform (host): a node of a tree view, showing one value.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project

abstract class AbstractTreeNode<T : Any>(val project: Project?, val value: T) {
    abstract fun getChildren(): Collection<AbstractTreeNode<*>>

    override fun toString() = value.toString()
}
