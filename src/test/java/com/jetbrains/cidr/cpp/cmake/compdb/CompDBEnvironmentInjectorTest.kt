/*
 * Checks two cases by reading the command line the host recorded last and whether
 * compile_commands.json appears. While the compile-database advanced setting is on, CMake's
 * generate and build runs get CMAKE_EXPORT_COMPILE_COMMANDS=1 in their environment. While it is
 * off, they do not.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.jetbrains.rider.lastHostEvent
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.exists
import kotlin.io.path.writeText

class CompDBEnvironmentInjectorTest : HostFixture() {
    @Test
    fun cmakeExportsCompileCommandsWhileTheSettingIsOn() {
        folder.resolve("CMakeLists.txt").writeText("cmake_minimum_required(VERSION 3.10)\nproject(p C)\nadd_executable(app main.c)\n")
        folder.resolve("main.c").writeText("int main(void) { return 0; }\n")
        // Checks the defaults first, so that the off case below is known to come from the setting
        // this test changes.
        assertTrue(CompDBResolverConfiguration.isEnabled)
        assertEquals(2, CompDBResolverConfiguration.scanDepth)
        assertEquals(52_428_800L, CompDBResolverConfiguration.maxDatabaseSize)
        assertTrue(CompDBResolverConfiguration.scanInProjectRoot && CompDBResolverConfiguration.scanAfterBuild)

        assertEquals(0, CMakeRunner.generate(project, folder, folder.resolve("on")).exitCode)
        assertTrue(lastHostEvent().startsWith("CMake: CMAKE_EXPORT_COMPILE_COMMANDS=1 cmake -S"), lastHostEvent())
        assertTrue(folder.resolve("on/compile_commands.json").exists())
        assertEquals(0, CMakeRunner.build(project, folder.resolve("on")).exitCode)
        assertTrue(lastHostEvent().startsWith("CMake: CMAKE_EXPORT_COMPILE_COMMANDS=1 cmake --build"), lastHostEvent())

        // Turns the setting off; the finally block resets it to its default so that other tests
        // see it on again.
        AdvancedSettings.setBoolean(CompDBResolverConfiguration.ENABLED_ADVANCED_SETTINGS_KEY, false)
        try {
            assertFalse(CompDBResolverConfiguration.isEnabled)
            assertEquals(0, CMakeRunner.generate(project, folder, folder.resolve("off")).exitCode)
            assertTrue(lastHostEvent().startsWith("CMake: cmake -S"), lastHostEvent())
            assertFalse(folder.resolve("off/compile_commands.json").exists())
            // The exit code of this build is not checked; only its recorded command line is.
            CMakeRunner.build(project, folder.resolve("off"))
            assertTrue(lastHostEvent().startsWith("CMake: cmake --build"), lastHostEvent())
        }
        finally {
            AdvancedSettings.resetToDefault(CompDBResolverConfiguration.ENABLED_ADVANCED_SETTINGS_KEY)
        }
    }
}
