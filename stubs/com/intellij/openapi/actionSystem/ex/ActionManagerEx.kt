// Stand-in for the IDE platform (host): the action manager's registration side, over the action
// manager.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup

class ActionManagerEx private constructor(private val manager: ActionManager) {
    fun getAction(id: String): AnAction? = manager.getAction(id)

    fun registerAction(id: String, action: AnAction) = manager.registerAction(id, action)

    fun unregisterAction(id: String) = manager.unregisterAction(id)

    fun asActionRuntimeRegistrar(): ActionRuntimeRegistrar = object : ActionRuntimeRegistrar {
        override fun getActionOrStub(actionId: String): AnAction? = manager.getAction(actionId)

        override fun addToGroup(group: AnAction, action: AnAction) {
            (group as DefaultActionGroup).add(action)
        }

        override fun removeFromGroup(group: AnAction, action: AnAction) {
            (group as DefaultActionGroup).remove(action)
        }
    }

    companion object {
        /**
         * Builds a new wrapper on each call in this stub, unlike the platform, which returns the
         * one action manager itself.
         */
        @JvmStatic
        fun getInstanceEx() = ActionManagerEx(ActionManager.getInstance())
    }
}
