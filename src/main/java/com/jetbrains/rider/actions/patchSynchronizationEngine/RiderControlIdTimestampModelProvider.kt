/*
 * Wraps the component id derived from the action's data context in a control timestamp model. It
 * returns null when ComponentIdProviders cannot derive an id.
 */
package com.jetbrains.rider.actions.patchSynchronizationEngine

import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.ControlTimestampModel
import com.jetbrains.rd.ui.ComponentIdProviders
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

class RiderControlIdTimestampModelProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext) : ActionTimestampModel? {
        val controlId = ComponentIdProviders.createComponentId(dataContext) ?: return null
        return ControlTimestampModel(controlId)
    }
}
