/*
 * Checks that the backend's editor side hears the power-save state once at start and again at each
 * switch, as text lines filtered by prefix.
 */
package com.jetbrains.rider.inspections

import com.intellij.ide.PowerSaveMode
import com.intellij.ide.plugins.StandInHost
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PowerSaveModeActivityTest : HostFixture() {
    /**
     * Turns power save off after each test, so later tests start from the default.
     */
    @AfterEach
    fun powerSaveOff() = PowerSaveMode.setEnabled(false)

    @Test
    fun theBackendHearsThePowerSaveModeFromTheStartAndAtEachSwitch() {
        val received = StandInHost.backend(project).editorSide.received
        PowerSaveMode.setEnabled(true)
        PowerSaveMode.setEnabled(false)
        // The first false is sent before any switch. received is read under its own lock, because
        // lines can be added from other threads.
        assertEquals(listOf("power save mode false", "power save mode true", "power save mode false"),
                     synchronized(received) { received.filter { it.startsWith("power save") } })
    }
}
