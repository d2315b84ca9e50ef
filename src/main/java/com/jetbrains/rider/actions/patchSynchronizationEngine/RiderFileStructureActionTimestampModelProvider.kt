/*
 * Produces a file structure timestamp model for actions invoked on a node of the Structure tool
 * window, and identifies the node by the id of its protocol-backed PSI element. It walks from the
 * context's navigatable to an AbstractTreeNode, then to its StructureViewTreeElement, then to that
 * element's value. Any missing step, or any step of another type, yields null.
 */
package com.jetbrains.rider.actions.patchSynchronizationEngine

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.util.application
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.FileStructureTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rdclient.fileStructure.ProtocolFileStructureFakePsiElement

class RiderFileStructureActionTimestampModelProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        // In unit test mode the tool window check is skipped, so a context without a TOOL_WINDOW
        // entry can still produce a model.
        if (isInStructureToolWindow(dataContext) || application.isUnitTestMode) {
            val navigatable = dataContext.getData(CommonDataKeys.NAVIGATABLE)
            val treeNode = navigatable as? AbstractTreeNode<*>
            val structureViewTreeElement = treeNode?.value as? StructureViewTreeElement

            // Only a ProtocolFileStructureFakePsiElement carries a node id; any other value,
            // including null, gives no model.
            return when (val psiElement = structureViewTreeElement?.value) {
                is ProtocolFileStructureFakePsiElement -> FileStructureTimestampModel(psiElement.node.id)
                else -> null
            }
        }
        return null
    }

    companion object {
        const val TOOLWINDOW_ID = "Structure"

        /**
         * A context without a tool window counts as outside Structure. Otherwise the tool window's
         * id must equal TOOLWINDOW_ID.
         */
        private fun isInStructureToolWindow(dataContext: DataContext) : Boolean {
            return when (val toolWindow = dataContext.getData(PlatformDataKeys.TOOL_WINDOW)) {
                null -> false
                else -> toolWindow.id == TOOLWINDOW_ID
            }
        }
    }
}
