/*
 * Checks that the patch engine's frozen tracker reports the backend as frozen while a ping waits
 * longer than a timeout, given in milliseconds by a registry key. The test blocks the backend's
 * main thread on a latch so that pings queue behind it. It then releases the latch and polls the
 * tracker with eventually. The key is set back to 1000 after each test.
 */
package com.jetbrains.rider.editorActions

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.projectView.SolutionLifecycleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import java.util.concurrent.CountDownLatch

class RiderPatchEngineBackendIsFrozenTrackerTest : HostFixture() {
    private val key = RiderPatchEngineBackendIsFrozenTracker.backendIsFrozenKey

    @AfterEach
    fun resetRegistry() = Registry.get(key).setValue("1000")

    /**
     * Polls every 10 ms for up to 5 seconds. Once the deadline passes, check throws an
     * IllegalStateException that names what was awaited.
     */
    private fun eventually(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "Timed out waiting until $what" }
            Thread.sleep(10)
        }
    }

    /** Keeps the backend's main thread busy until the latch opens; the pings wait behind it. */
    private fun occupyBackend() = CountDownLatch(1).also { latch -> StandInHost.backend(project).editorSide.runOnMainThread { latch.await() } }

    @Test
    fun theBackendIsFrozenWhileAPingTakesLongerThanTheTimeout() {
        // A 200 ms timeout lets a blocked backend count as frozen well inside the 5-second polling
        // window.
        Registry.get(key).setValue("200")
        val tracker = RiderPatchEngineBackendIsFrozenTracker.getInstance(project.frontendProjectSession.appSession)
        // The tracker is expected to be unfrozen only after the solution has loaded, so loading is
        // awaited first.
        eventually("the solution is loaded") { SolutionLifecycleHost.getInstance(project).isBackendLoaded.value }
        eventually("not frozen once loaded") { !tracker.isBackendFrozen }

        val busy = occupyBackend()
        eventually("frozen while busy") { tracker.isBackendFrozen }
        // Opening the latch frees the main thread, so the queued pings answer and the flag clears.
        busy.countDown()
        eventually("not frozen when free") { !tracker.isBackendFrozen }

        // A timeout of 0 turns the check off, even while the backend is busy.
        val again = occupyBackend()
        eventually("frozen again") { tracker.isBackendFrozen }
        // Setting 0 while the backend is still blocked must clear the flag, even though the
        // backend never answers.
        Registry.get(key).setValue("0")
        eventually("off") { !tracker.isBackendFrozen }
        // Sleeping past the former 200 ms timeout shows that the flag does not come back while the
        // check is off.
        Thread.sleep(300)
        assertFalse(tracker.isBackendFrozen)
        // Frees the backend's main thread so it is not left blocked after the test.
        again.countDown()
    }
}
