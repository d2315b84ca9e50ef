// Stand-in for the thin-client layer (host): adding registered actions to registered groups at
// run time.
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.ActionRuntimeRegistrar

fun addActionToGroup(groupId: String, actionId: String, registrar: ActionRuntimeRegistrar) {
    val group = registrar.getActionOrStub(groupId) ?: throw IllegalStateException("No group $groupId")
    val action = registrar.getActionOrStub(actionId) ?: throw IllegalStateException("No action $actionId")
    registrar.addToGroup(group, action)
}

fun removeActionFromGroup(groupId: String, actionId: String, registrar: ActionRuntimeRegistrar) {
    val group = registrar.getActionOrStub(groupId) ?: return
    val action = registrar.getActionOrStub(actionId) ?: return
    registrar.removeFromGroup(group, action)
}
