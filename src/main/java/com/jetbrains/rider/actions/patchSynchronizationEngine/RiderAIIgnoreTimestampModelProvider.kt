/*
 * Builds a timestamp model that records whether the action's file is ignored according to the
 * project's RiderIgnoreProvider service. The data context must supply both a project and a virtual
 * file; if either is missing, no model is produced.
 */
package com.jetbrains.rider.actions.patchSynchronizationEngine

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.AiIgnoreTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

class RiderAIIgnoreTimestampModelProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return null
        val file = dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null

        // The provider is a project-level service and is looked up on each call.
        val riderIgnoreProvider = project.service<RiderIgnoreProvider>()
        val isIgnored = riderIgnoreProvider.isIgnored(file)

        return AiIgnoreTimestampModel(isIgnored = isIgnored)
    }
}
