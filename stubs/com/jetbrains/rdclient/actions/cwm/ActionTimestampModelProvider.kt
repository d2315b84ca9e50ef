// Stand-in for the thin-client layer (host): what tells the backend what an action it performs was
// performed on.
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionTimestampModel

interface ActionTimestampModelProvider {
    /** The model for [actionId] performed in [dataContext]; null when the provider has nothing to say. */
    fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel?

    companion object {
        val EP_NAME = ExtensionPointName<ActionTimestampModelProvider>("com.jetbrains.rdclient.actionTimestampModelProvider")
    }
}
