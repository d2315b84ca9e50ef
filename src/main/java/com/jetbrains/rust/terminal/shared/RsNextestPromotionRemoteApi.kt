/*
 * Declares an RPC contract that asks the remote side to open settings for the project named by a
 * ProjectId, reaching it through a client proxy that getInstance resolves from
 * RemoteApiProviderService.
 */
package com.jetbrains.rust.terminal.shared

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

@Rpc
interface RsNextestPromotionRemoteApi : RemoteApi<Unit> {
    suspend fun openSettings(projectId: ProjectId)

    companion object {
        suspend fun getInstance(): RsNextestPromotionRemoteApi {
            return RemoteApiProviderService.resolve(remoteApiDescriptor<RsNextestPromotionRemoteApi>())
        }
    }
}
