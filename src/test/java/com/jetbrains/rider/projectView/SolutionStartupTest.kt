/*
 * Holds two helpers shared by other tests, a polling wait and a writer for a one-project solution
 * on disk, and the tests of solution start-up. Opening a project through StandInHost must set up
 * the solution model, send an open strategy to the backend, and run until the lifecycle reports
 * the backend loaded, with start-up metrics in the log. A second opening of the same folder must
 * be warm. initSolution must pass over a protocol host that is not an IProtocolHostWithBackend.
 * The example entry point main must suspend periodic refresh for three reasons and resume each of
 * them.
 */
package com.jetbrains.rider.projectView

import com.intellij.ide.SaveAndSyncHandler
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.util.application
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.InProcessWire
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.protocol.RdDispatcher
import com.jetbrains.rd.protocol.ProtocolExtListenerManager
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdclient.client.ClientAppSession
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.components.SolutionHost
import com.jetbrains.rd.ide.model.RdConfigurationAndPlatform
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.model.SolutionStartupKind
import com.jetbrains.rider.model.riderSolutionLifecycle
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.ProtocolKeys
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.protocol.protocolHost
import main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Waits, a few seconds at most, for what happens on other threads. */
internal fun waitUntil(condition: () -> Boolean) {
    // The deadline is 10 seconds from the call.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // check throws IllegalStateException with the message Timed out once the deadline passes;
        // a condition that is already true returns at once.
        check(System.currentTimeMillis() < end) { "Timed out" }
        // Polls every 10 ms, so a condition can become true up to 10 ms before it is seen.
        Thread.sleep(10)
    }
}

internal fun writeSolution(folder: Path): Path {
    Files.createDirectories(folder.resolve("App"))
    Files.writeString(folder.resolve("App/App.csproj"), "<Project Sdk=\"Microsoft.NET.Sdk\">\n</Project>\n")
    Files.writeString(folder.resolve("App/Program.cs"), "class Program {}\n")
    // Returns the path of demo.sln, because Files.writeString returns the path it wrote.
    // trimIndent strips the shared leading spaces but keeps the tabs inside the section.
    return Files.writeString(folder.resolve("demo.sln"), """
        Microsoft Visual Studio Solution File, Format Version 12.00
        Project("{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}") = "App", "App\App.csproj", "{5B1D3A3E-7A7B-4C11-9E9B-2C0B5D1B7C01}"
        EndProject
        Global
        	GlobalSection(SolutionConfigurationPlatforms) = preSolution
        		Release|x64 = Release|x64
        		Debug|Any CPU = Debug|Any CPU
        	EndGlobalSection
        EndGlobal
    """.trimIndent())
}

class SolutionStartupTest : HostFixture() {
    @Test
    fun openingInitialisesTheSolutionOnTheBackendAndWaitsForItsFullStartUp() {
        // The solution is read from the project's user data under the initializer's key, and both
        // levels are asserted non-null.
        val solution = project.getUserData(SolutionInitializerService.solutionKey)!!.solution!!
        assertSame(project.solution, solution)
        assertSame(project.protocolHost, project.getUserData(ProtocolKeys.protocolHostKey))
        // The fixture's folder holds no solution file, so the open strategy is the folder path
        // itself.
        assertEquals(RdSolutionOpenStrategy(folder.toString()), StandInHost.backend(project).solution.openStrategy.valueOrNull)
        // A first opening is Cold.
        assertEquals(SolutionStartupKind.Cold, solution.riderSolutionLifecycle.startupKind.value)

        val lifecycleHost = SolutionLifecycleHost.getInstance(project)
        assertTrue(lifecycleHost.isBackendLoaded.value)
        assertTrue(lifecycleHost.isBackendLoadedFlow.value)
        // Lines are copied under the logger's lock, then reduced to the lifecycle collector's
        // lines tagged with this project's name.
        val metrics = synchronized(Logger.lines) { Logger.lines.toList() }.filter { "SolutionLifecycleCollector" in it && "[${project.name}]" in it }
        assertTrue(metrics.any { "R#.Full.Startup.Finished:" in it }, metrics.toString())
        assertTrue(metrics.any { "ReadyForWork: Cold" in it }, metrics.toString())
        assertTrue(metrics.any { "StartupSolution: cold" in it }, metrics.toString())
    }

    @Test
    fun aSolutionFileGivesTheActiveConfigurationAndOpensWarmTheSecondTime(@TempDir other: Path) {
        val solutionFile = writeSolution(other)
        val first = StandInHost.openProject(other)
        val backendSolution = StandInHost.backend(first).solution
        // A folder with a solution file opens through that file, the path writeSolution returned.
        assertEquals(RdSolutionOpenStrategy(solutionFile.toString()), backendSolution.openStrategy.valueOrNull)
        // The active configuration is Release x64, the first pair listed in the solution, not
        // Debug.
        assertEquals(RdConfigurationAndPlatform("Release", "x64"), backendSolution.solutionProperties.activeConfigurationPlatform.valueOrNull)
        // The project is closed before reopening, so the second opening starts a new session.
        StandInHost.closeProject(first)

        val second = StandInHost.openProject(other)
        // Opening the same folder again is Warm.
        assertEquals(SolutionStartupKind.Warm, second.solution.riderSolutionLifecycle.startupKind.value)
        assertTrue(SolutionLifecycleHost.getInstance(second).isBackendLoaded.value)
        StandInHost.closeProject(second)
    }

    @Test
    fun aProtocolHostOfAnotherTypeIsSkipped() {
        val foreign = object : IProtocolHost {
            // Reading this protocol throws, so the test also fails if initSolution touches the
            // foreign host's protocol.
            override val protocol: IProtocol get() = throw UnsupportedOperationException()
            override val lifetime: Lifetime get() = Lifetime.Eternal
        }
        // One end of an in-process wire pair gives the test host a protocol of its own.
        val testProtocol = Protocol("test", InProcessWire.pair().first, Lifetime.Eternal, RdDispatcher())
        val projectsHost = object : IProtocolHostWithBackend {
            override val project = Property<Project?>(this@SolutionStartupTest.project)
            override val session = ClientAppSession(testProtocol)
            override val protocol: IProtocol get() = testProtocol
            override val lifetime: Lifetime get() = Lifetime.Eternal
            override val protocolExtListenerManager = ProtocolExtListenerManager(Lifetime.Eternal)
            override val resharperProcess = null
        }
        val manager = object : ProtocolManager() {
            // The foreign host is listed first, so initSolution has to pass over it to reach the
            // host with a backend.
            override val protocolHosts get() = listOf(foreign, projectsHost)
        }
        // New keys keep this solution apart from the one the fixture stored under the
        // initializer's own key.
        val solutionKey = Key<SolutionInitializerService.SolutionKey>("solution")
        val strategy = RdSolutionOpenStrategy(folder.toString())
        application.service<SolutionInitializerService>().initSolution(project, strategy, manager, Key("initialization"), solutionKey, Key("protocolHost"))
        val solution = project.getUserData(solutionKey)!!.solution!!
        assertEquals(strategy, solution.openStrategy.valueOrNull)
        // The solution must be the one registered for the test host's session.
        assertSame(solution, SolutionHost.getInstance(projectsHost.session).solution)
    }

    @Test
    fun theExampleShowsRefreshHeldOffWhileTheSolutionStartsUp(@TempDir other: Path) {
        // Waits for the fixture's own start-up to lift every refresh suppression, so only main's
        // suppressions are counted.
        waitUntil { SaveAndSyncHandler.getInstance().suppressionReasons.isEmpty() }
        val before = StandInHost.events.size
        main(arrayOf(other.toString()))
        val run = StandInHost.events.drop(before)
        val held = run.filter { it.startsWith("Periodic refresh suppressed: ") }.map { it.substringAfter(": ") }
        val resumed = run.filter { it.startsWith("Periodic refresh resumed: ") }.map { it.substringAfter(": ") }
        assertEquals(setOf("Disable during solution initialization", "Disable vfs refresh until solution is fully loaded", "Rider backend is busy"), held.toSet())
        // Every reason that held off refresh was also resumed, one for one.
        assertEquals(held.sorted(), resumed.sorted())
        // The initialisation reason is lifted before the busy-backend reason is raised, so the two
        // do not overlap.
        assertTrue(run.indexOf("Periodic refresh resumed: Disable during solution initialization") < run.indexOf("Periodic refresh suppressed: Rider backend is busy"))
        // The run ends by closing the project, which is named after the folder.
        assertEquals("Closed project ${other.fileName}", run.last())
    }
}
