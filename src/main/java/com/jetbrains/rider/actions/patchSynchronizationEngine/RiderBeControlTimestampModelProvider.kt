/*
 * Turns the BeControl data constant in an action's data context into a timestamp model that
 * carries the enclosing control id and the control id. It returns null when the context has no
 * constants under BeControlsConstantProvider.dataId, or when the constant is not a
 * BeControlConstant.
 */
package com.jetbrains.rider.actions.patchSynchronizationEngine

import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.ide.model.uiautomation.BeControlConstant
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.BeControlTimestampModel
import com.jetbrains.rd.ide.model.RdDataConstant
import com.jetbrains.rd.ui.bindable.BeControlsConstantProvider
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

class RiderBeControlTimestampModelProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        @Suppress("UNCHECKED_CAST")
        val controlIdList = dataContext.getData(BeControlsConstantProvider.dataId) as List<RdDataConstant>?
        if (controlIdList == null) {
            return null
        }
        // single() requires exactly one constant: an empty list or a list with several entries
        // throws instead of returning null. A single entry of another constant type gives null.
        val controlIdConstant = controlIdList.single() as? BeControlConstant ?: return null
        return BeControlTimestampModel(controlIdConstant.enclosingControlId, controlIdConstant.controlId)
    }
}
