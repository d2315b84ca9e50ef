// Stand-in for the IDE platform (host): changes to the registered actions and groups at run time.
package com.intellij.openapi.actionSystem

interface ActionRuntimeRegistrar {
    fun getActionOrStub(actionId: String): AnAction?
    fun addToGroup(group: AnAction, action: AnAction)
    fun removeFromGroup(group: AnAction, action: AnAction)
}
