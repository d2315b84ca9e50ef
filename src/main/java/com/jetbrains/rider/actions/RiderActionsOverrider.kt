package com.jetbrains.rider.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.services.RiderDefaultBackend

/**
 * While a backend is up, the actions it takes over from the frontend are performed by it, under the
 * backend's own action ids; the frontend's own actions are back once the backend's project closes.
 */
@Service
class RiderActionsOverrider {
    fun backendCreated(backend: IdeBackend, delegatedActionIds: Collection<String>) {
        val actionManager = ActionManager.getInstance()
        val frontendActions = HashMap<String, AnAction?>()
        for (id in delegatedActionIds) {
            frontendActions[id] = actionManager.getAction(id)
            actionManager.registerAction(id, BackendDelegatingAction(RiderDefaultBackend.ideaToResharperActionsMap[id] ?: id))
        }
        backend.serviceLifetime.onTermination {
            frontendActions.forEach { (id, action) -> if (action != null) actionManager.registerAction(id, action) else actionManager.unregisterAction(id) }
        }
        logger<RiderActionsOverrider>().info("${delegatedActionIds.size} actions delegated to backend ${backend.kind} of ${backend.project.name}")
    }

    companion object {
        fun getInstance(): RiderActionsOverrider = service()
    }
}
