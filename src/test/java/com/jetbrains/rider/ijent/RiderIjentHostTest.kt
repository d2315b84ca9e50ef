/*
 * Checks that the frontend answers the backend's getContextInfo for the local context with the
 * machine's platform, and fails the call for an id it does not know.
 */
package com.jetbrains.rider.ijent

import com.intellij.ide.plugins.StandInHost
import com.jetbrains.rd.ide.model.RdArch
import com.jetbrains.rd.ide.model.RdOs
import com.jetbrains.rd.ide.model.RdPlatform
import com.jetbrains.rd.ide.model.interactionContextModel
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** The backend asks the frontend about an interaction context once the host has handed the model to RiderIjentHost. */
class RiderIjentHostTest : HostFixture() {
    private val model get() = StandInHost.backend(project).backendProtocol.interactionContextModel

    @Test
    fun answersThePlatformOfTheLocalContext() {
        // The expected architecture follows the JVM's os.arch: aarch64 gives Arm64 and anything
        // else gives X64, while the OS is always expected to be Linux, so the test assumes it runs
        // on Linux.
        val arch = if (System.getProperty("os.arch") == "aarch64") RdArch.Arm64 else RdArch.X64
        assertEquals(RdPlatform(RdOs.Linux, arch), model.getContextInfo.sync("local").platform)
    }

    @Test
    fun anUnknownContextFailsTheCall() {
        val error = assertThrows<RuntimeException> { model.getContextInfo.sync("wsl://Ubuntu") }
        // The error is raised on the frontend and comes back through sync as a RuntimeException
        // that carries its message.
        assertEquals("Unknown interaction context id 'wsl://Ubuntu'", error.message)
    }
}
