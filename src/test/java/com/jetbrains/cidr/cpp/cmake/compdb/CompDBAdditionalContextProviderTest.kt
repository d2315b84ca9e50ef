/*
 * Tests the compile-database context provider. Each case writes sources and databases into the
 * fixture folder, runs an add call under runBlocking, and then checks three things: the
 * configurations put in the CMake-CompDB-Resolves model, the toolchain name recorded for each
 * configuration id, and the host's progress and usage events. The cases cover a database CMake
 * wrote, several environments with entries to skip, the toolchain lookup, and the size limit.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.jetbrains.rider.lastHostEvent
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.project.OCResolveConfigurationToolchainProvider
import com.jetbrains.cidr.cpp.toolchains.project.ToolchainQueryResult
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import com.jetbrains.rider.HostFixture
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class CompDBAdditionalContextProviderTest : HostFixture() {
    private val provider get() = CompDBAdditionalContextProvider.getInstance(project)
    private val configurations get() = OCWorkspace.getInstance(project).getConfigurations("CMake-CompDB-Resolves")

    /**
     * Makes an environment over the fixture folder with the named toolchain, or with none named
     * when null; the !! fails the test if it cannot be made.
     */
    private fun environment(toolchainName: String? = null): CPPEnvironment =
        CPPToolchains.createCPPEnvironment(project, folder.toFile(), toolchainName, EnvironmentProblems(), false, null)!!

    private fun file(name: String, text: String): Path = folder.resolve(name).also { it.parent.createDirectories(); it.writeText(text) }

    /**
     * Joins the entries into one JSON array, writes it and looks it up through the VFS; with no
     * entries the file holds [].
     */
    private fun database(name: String, vararg entries: String) = file(name, entries.joinToString(",", "[", "]")).let { VirtualFileManager.getInstance().findFileByNioPath(it)!! }

    /**
     * Builds an entry in command form with the fixture folder as its directory; the command goes
     * in unescaped, so any quotes in it must already be JSON-escaped.
     */
    private fun entry(source: String, command: String) = """{"directory": "$folder", "file": "$source", "command": "$command"}"""

    @Test
    fun addsWhatADatabaseThatCMakeWroteCompiles() {
        file("CMakeLists.txt", "cmake_minimum_required(VERSION 3.10)\nproject(p C CXX)\nadd_executable(app src/main.cpp src/util.c)\n")
        file("src/main.cpp", "int main() { return 0; }\n")
        file("src/util.c", "int util(void) { return 1; }\n")
        assertEquals(0, CMakeRunner.generate(project, folder, folder.resolve("build")).exitCode)
        val database = VirtualFileManager.getInstance().findFileByNioPath(folder.resolve("build/compile_commands.json"))!!

        runBlocking { provider.addContextFromDatabase(database, environment()) }

        val main = configurations.single { it.displayName == "main.cpp" }
        assertEquals(setOf(VfsUtil.fileToUrl(folder.resolve("src/main.cpp").toFile())), main.sources.keys)
        val settings = main.getCompilerSettings(CLanguageKind.CPP)!!
        assertEquals(GCCCompilerKind, settings.compilerKind)
        assertTrue(settings.compilerExecutable.canExecute())
        // The -c and -o switches and the source path must all be gone from the switches; on
        // failure the message lists the switches.
        assertTrue(settings.compilerSwitches.none { it == "-c" || it == "-o" || it.endsWith("main.cpp") }, settings.compilerSwitches.toString())
        assertEquals(setOf("main.cpp", "util.c"), configurations.map { it.displayName }.toSet())
        assertEquals(configurations.associate { it.uniqueId to null }, provider.state.toolchainNameByConfigId)
        assertTrue("Background progress: Adding context from compile databases" in StandInHost.events)
        // The two configurations, main.cpp and util.c, give count=2.
        assertEquals("Usage event cmake.compdb.counter.add.resolve: count=2, source=UNKNOWN", lastHostEvent())
    }

    @Test
    fun addsEachEnvironmentsDatabasesSkippingWhatCMakeHasAndWhatDoesNotResolve() {
        // Adds a toolchain named Other so that environment("Other") can be made.
        CPPToolchains.getInstance().addToolchain(CPPToolchains.Toolchain("Other"))
        val cmakeFile = file("d.c", "")
        // CMake's own model already holds d.c, so d.c's database entry must be skipped.
        OCWorkspace.getInstance(project).getModifiableModel("CMake").apply {
            addConfiguration("Debug", "Debug").addSource(VfsUtil.fileToUrl(cmakeFile.toFile()), CLanguageKind.C)
        }.commit()
        // Of these entries only a.c should yield a configuration: b.c's compiler cannot be found,
        // d.c belongs to CMake, and e.c has neither a command nor arguments.
        val first = database("first.json",
                             entry("a.c", "cc -DA=\\\"1 2\\\" -c a.c -o a.o"),
                             entry("b.c", "no-such-compiler-here -c b.c"),
                             entry("d.c", "cc -c d.c"),
                             """{"directory": "$folder", "file": "e.c"}""")
        // An unfinished array, which must not stop the other databases from being read.
        val broken = VirtualFileManager.getInstance().findFileByNioPath(file("broken.json", "[{"))!!
        val second = database("second.json", """{"directory": "$folder", "file": "c.cpp", "arguments": ["c++", "-DX=1", "-c", "c.cpp"]}""")

        runBlocking { provider.addContextFromDatabases(listOf(listOf(first, broken) to environment(), listOf(second) to environment("Other"))) }

        // The order follows the environment list, first's a.c and then second's c.cpp; broken.json
        // adds nothing.
        assertEquals(listOf("a.c", "c.cpp"), configurations.map { it.displayName })
        // The escaped quotes keep "1 2" in one define, and -c, -o a.o and a.c are dropped, which
        // leaves one switch.
        assertEquals(listOf("-DA=1 2"), configurations[0].getCompilerSettings(CLanguageKind.C)!!.compilerSwitches)
        assertEquals(listOf("-DX=1"), configurations[1].getCompilerSettings(CLanguageKind.CPP)!!.compilerSwitches)
        // The record holds null for the configuration from the unnamed environment and Other for
        // the one from environment("Other").
        assertEquals(mapOf(configurations[0].uniqueId to null, configurations[1].uniqueId to "Other"), provider.state.toolchainNameByConfigId)
        assertEquals("Usage event cmake.compdb.counter.add.resolve: count=2, source=UNKNOWN", lastHostEvent())

        runBlocking { provider.cleanContexts() }
        assertEquals(emptyList<Any>(), configurations)
        assertEquals(emptyMap<String, String?>(), provider.state.toolchainNameByConfigId)
    }

    @Test
    fun givesTheToolchainOfEachConfigurationItMade() {
        CPPToolchains.getInstance().addToolchain(CPPToolchains.Toolchain("Other"))
        // A Debug configuration the provider did not make, whose toolchain lookup must give null.
        OCWorkspace.getInstance(project).getModifiableModel("CMake").apply { addConfiguration("Debug", "Debug") }.commit()
        val first = database("first.json", entry("a.c", "cc -c a.c"))
        val second = database("second.json", entry("b.cpp", "c++ -c b.cpp"))
        runBlocking { provider.addContextFromDatabases(listOf(listOf(first) to environment(), listOf(second) to environment("Other"))) }
        val toolchainProvider = OCResolveConfigurationToolchainProvider.EP_NAME.extensionList.single { it is CompDBResolveConfigurationToolchainProvider }

        val results = OCWorkspace.getInstance(project).getConfigurations().associate { it.displayName to toolchainProvider.getAssociatedToolchainNameInfo(it) }

        assertEquals(mapOf("Debug" to null, "a.c" to ToolchainQueryResult(null), "b.cpp" to ToolchainQueryResult("Other")), results)
    }

    @Test
    fun skipsADatabaseOverTheSizeLimitAsItIsOnDisk() {
        // The file is found while it is still empty and only then written, so the size check is
        // expected to go by the file as it is on disk.
        val path = file("compile_commands.json", "")
        val database = VirtualFileManager.getInstance().findFileByNioPath(path)!!
        path.writeText("[" + entry("a.c", "cc -c a.c") + "]")
        val limit = Registry.get("cmake.lookup.compdb.files.max.database.size.mb")
        // With a limit of 0, the non-empty database must be skipped.
        limit.setValue("0")
        try {
            runBlocking { provider.addContextFromDatabases(listOf(database), environment()) }
        }
        finally {
            // Puts the limit back to 50 even when the add throws, so later tests do not run with
            // 0.
            limit.setValue("50")
        }
        assertEquals(emptyList<Any>(), configurations)
        assertEquals("Usage event cmake.compdb.counter.add.resolve: count=0, source=UNKNOWN", lastHostEvent())
    }
}
