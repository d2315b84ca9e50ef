/*
 * Keeps one state flow per project id. getTestRunnerState returns that flow itself, so its
 * collectors see every later setTestRunner value.
 */
package com.jetbrains.rust.terminal.backend

import com.intellij.platform.project.ProjectId
import com.jetbrains.rust.terminal.shared.RsTestRunnerSettingsRemoteApi
import com.jetbrains.rust.terminal.shared.RsTestRunnerSettingsRemoteApi.TestRunner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.ConcurrentHashMap

/** Each project's test runner, cargo test until another is set. */
class RsTestRunnerSettingsRemoteApiImpl : RsTestRunnerSettingsRemoteApi {
    private val runners = ConcurrentHashMap<ProjectId, MutableStateFlow<TestRunner>>()

    /**
     * computeIfAbsent makes one flow per id even when calls race, starting at CargoTest, so a set
     * made before any get is kept.
     */
    private fun state(projectId: ProjectId) = runners.computeIfAbsent(projectId) { MutableStateFlow(TestRunner.CargoTest) }

    override suspend fun getTestRunnerState(projectId: ProjectId): Flow<TestRunner> = state(projectId)

    override suspend fun setTestRunner(projectId: ProjectId, testRunner: TestRunner) {
        state(projectId).value = testRunner
    }
}
