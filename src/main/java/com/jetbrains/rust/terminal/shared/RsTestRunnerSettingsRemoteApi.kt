/*
 * Declares an RPC contract for reading and changing a project's test runner choice. Callers
 * resolve a proxy with getInstance, then call getTestRunnerState to get a Flow of choices or
 * setTestRunner to send a new one.
 */
package com.jetbrains.rust.terminal.shared

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

@Rpc
interface RsTestRunnerSettingsRemoteApi : RemoteApi<Unit> {
    /**
     * Marked Serializable so its values can cross the RPC boundary, both as the argument to
     * setTestRunner and as the elements of the returned Flow.
     */
    @Serializable
    enum class TestRunner {
        CargoTest,
        Nextest,
        ChoosePerTest,
    }

    suspend fun getTestRunnerState(projectId: ProjectId): Flow<TestRunner>

    suspend fun setTestRunner(projectId: ProjectId, testRunner: TestRunner)

    companion object {
        suspend fun getInstance(): RsTestRunnerSettingsRemoteApi {
            return RemoteApiProviderService.resolve(remoteApiDescriptor<RsTestRunnerSettingsRemoteApi>())
        }
    }
}
