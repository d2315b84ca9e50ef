package com.jetbrains.rider.actions

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rdclient.services.IdeBackend

/**
 * Keeps, for each backend that is up, the actions it takes over from the frontend, until the
 * backend's project closes.
 */
@Service
class RiderActionsOverrider {
    private val delegated = HashMap<IdeBackend, Set<String>>()

    fun backendCreated(backend: IdeBackend, delegatedActionIds: Collection<String>) {
        synchronized(delegated) { delegated[backend] = delegatedActionIds.toSet() }
        backend.serviceLifetime.onTermination { synchronized(delegated) { delegated.remove(backend) } }
        logger<RiderActionsOverrider>().info("${delegatedActionIds.size} actions delegated to backend ${backend.kind} of ${backend.project.name}")
    }

    companion object {
        fun getInstance(): RiderActionsOverrider = service()
    }
}
