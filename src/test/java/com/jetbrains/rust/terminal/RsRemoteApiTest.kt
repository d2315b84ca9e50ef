/*
 * Checks two remote APIs against real projects. The test-runner setting is kept per project and is
 * followed through a flow that emits its current value and then each change. The Nextest promotion
 * opens the full settings dialog bound to the view-model host of the project whose id it is given.
 */
package com.jetbrains.rust.terminal

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.project.projectId
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.settings.RiderSettingsDialog
import com.jetbrains.rider.settings.SettingsViewModelHost
import com.jetbrains.rust.terminal.shared.RsNextestPromotionRemoteApi
import com.jetbrains.rust.terminal.shared.RsTestRunnerSettingsRemoteApi
import com.jetbrains.rust.terminal.shared.RsTestRunnerSettingsRemoteApi.TestRunner
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.nio.file.Files

class RsRemoteApiTest : HostFixture() {
    @Test
    fun theTestRunnerSetIsTheOneTheProjectsFlowShows() = runBlocking {
        // A second project shows that setting one project leaves another at its CargoTest default.
        val other = StandInHost.openProject(Files.createDirectories(folder.resolve("other")))
        try {
            val api = RsTestRunnerSettingsRemoteApi.getInstance()
            api.setTestRunner(project.projectId(), TestRunner.Nextest)
            val state = api.getTestRunnerState(project.projectId())
            assertEquals(TestRunner.Nextest, state.first())
            assertEquals(TestRunner.CargoTest, api.getTestRunnerState(other.projectId()).first())

            // Collects the current value and the next change.
            val followed = async { state.take(2).toList() }
            // Lets the collector subscribe and take the current value before the setting changes.
            yield()
            api.setTestRunner(project.projectId(), TestRunner.ChoosePerTest)
            assertEquals(listOf(TestRunner.Nextest, TestRunner.ChoosePerTest), followed.await())
        } finally {
            // Closed in finally so the extra project does not outlive a failing test.
            StandInHost.closeProject(other)
        }
    }

    @Test
    fun thePromotionOpensThatProjectsSettings() = runBlocking {
        val shown = mutableListOf<DialogWrapper>()
        // Records the dialog and cancels it, so nothing is applied; cleared in finally.
        DialogWrapper.testHook = { shown.add(it); DialogWrapper.CANCEL_EXIT_CODE }
        try {
            RsNextestPromotionRemoteApi.getInstance().openSettings(project.projectId())
        } finally {
            DialogWrapper.testHook = null
        }
        val dialog = shown.single() as RiderSettingsDialog
        // The full dialog, not a one-page one, bound to the host of the project passed by id.
        assertEquals("Settings", dialog.title)
        assertSame(SettingsViewModelHost.getOrCreate(project), dialog.viewModelHost)
    }
}
