/*
 * Helpers for the project view: one refreshes the panes from their roots, and one reads the
 * selected tree nodes out of a data context.
 */
package com.jetbrains.rider.projectView.views

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.util.concurrency.annotations.RequiresEdt

@RequiresEdt
fun ProjectView.updateAllFromRoot() {
    paneIds.forEach {
        getProjectViewPaneById(it).run {
            // Panes whose tree has not been created yet are skipped rather than updated.
            if (tree != null)
                updateFromRoot(false)
        }
    }
}

fun DataContext.getProjectViewNodes(): List<AbstractTreeNode<*>> {
    // Selected items that are not tree nodes are dropped, and a missing selection gives an empty
    // list instead of null.
    return PlatformDataKeys.SELECTED_ITEMS.getData(this)
            ?.filterIsInstance<AbstractTreeNode<*>>() ?: emptyList()
}
