/*
 * Runs the Meson project resolver against real meson and checks the import model it builds, the
 * errors it raises and how a running import is cancelled. One listener is passed to every resolve
 * and cancel call; it gathers build events into `events` and raw process output into `output`,
 * which the tests read afterwards. Each test links its folder through MesonSettings before
 * resolving, because `resolve` passes null in place of execution settings and the assertions
 * expect the linked profile's values. `setupCommands` recovers the arguments of each `meson setup`
 * run from Logger.lines, so a test clears that log before the runs it counts.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.intellij.build.events.BuildEvent
import com.intellij.build.events.MessageEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind
import com.jetbrains.cidr.meson.ID
import com.jetbrains.cidr.meson.MesonWorkspace
import com.jetbrains.cidr.meson.project.MesonExternalProjectData
import com.jetbrains.cidr.meson.project.MesonExternalProjectData.Target.Type
import com.jetbrains.cidr.meson.settings.MesonProfileSettings
import com.jetbrains.cidr.meson.settings.MesonProjectSettings
import com.jetbrains.cidr.meson.settings.MesonSettings
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.io.path.createDirectories
import kotlin.io.path.setPosixFilePermissions
import kotlin.io.path.writeText

/** Imports Meson projects with the real meson (ninja and gcc/g++ on PATH). */
class MesonProjectResolverTest : HostFixture() {
    /**
     * A StringBuffer, because in the cancel test the resolver writes output on a supplyAsync
     * worker while the test thread polls it.
     */
    private val output = StringBuffer()
    /**
     * Copy-on-write for the same reason: events may be added on another thread while a test
     * iterates the list.
     */
    private val events = java.util.concurrent.CopyOnWriteArrayList<BuildEvent>()
    /**
     * Passed to every resolveProjectInfo and cancelTask call, so all runs of a test report into
     * the same two collections.
     */
    private val listener = object : ExternalSystemTaskNotificationListener {
        // Only ExternalSystemBuildEvent status changes carry a BuildEvent; other notifications are
        // dropped.
        override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
            (event as? ExternalSystemBuildEvent)?.let { events.add(it.buildEvent) }
        }

        // Output is appended in arrival order, without separating stdout from stderr.
        override fun onTaskOutput(id: ExternalSystemTaskId, text: String, stdOut: Boolean) {
            output.append(text)
        }
    }

    /**
     * Looked up on each access; the cast throws ClassCastException if the resolver registered for
     * ID is another class.
     */
    private val resolver get() = ExternalSystemUtil.findResolver(ID.id) as MesonProjectResolver

    /**
     * A new task id on each call; the cancel test keeps one id so it can cancel exactly that run.
     */
    private fun taskId() = ExternalSystemTaskId.create(ID, ExternalSystemTaskType.RESOLVE_PROJECT, project)

    /**
     * Links the folder with a single profile, a default one unless given.
     */
    private fun link(dir: Path, profile: MesonProfileSettings = MesonProfileSettings()) =
        MesonSettings.getInstance(project).linkProject(MesonProjectSettings(dir.toString(), listOf(profile)))

    /**
     * false is the preview flag and null the execution settings, so this is a full import driven
     * by the linked project's settings.
     */
    private fun resolve(path: Path, policy: ProjectResolverPolicy? = null, id: ExternalSystemTaskId = taskId()): DataNode<ProjectData> =
        resolver.resolveProjectInfo(id, path.toString(), false, null, policy, listener)

    /**
     * lib.cpp compiles only where LIB is defined, so a project built from it needs a -DLIB switch,
     * as the first test passes with cpp_args.
     */
    private fun writeProject(dir: Path, mesonBuild: String) {
        dir.createDirectories()
        dir.resolve("meson.build").writeText(mesonBuild)
        dir.resolve("main.c").writeText("int main(void) { return 0; }\n")
        dir.resolve("lib.cpp").writeText("int f() { return LIB; }\n")
    }

    /**
     * Keeps only the text between "setup" and " in ": a logged "INFO [MesonRunner] Running meson
     * setup --wipe -Dbuildtype=debug out in /p" gives "--wipe -Dbuildtype=debug out".
     */
    private fun setupCommands() = Logger.lines.filter { it.startsWith("INFO [MesonRunner] Running") }.map { it.substringAfter("setup").substringBefore(" in ").trim() }

    @Test
    fun importsAProjectOfACAndACppTargetWithRealMeson() {
        // One C executable and one C++ library, so the import yields one resolve configuration per
        // language.
        writeProject(folder, """
            project('demo', 'c', 'cpp')
            executable('capp', 'main.c')
            library('cpplib', 'lib.cpp', cpp_args: ['-DLIB=1'])
        """.trimIndent())
        // buildDir "out" is relative to the project folder, as the working directory check further
        // down shows.
        link(folder, MesonProfileSettings(name = "Debug", buildDir = "out", setupOptions = "-Dbuildtype=debug"))

        // Preview mode (true) gives only the project node, named after the folder, with no
        // children.
        val preview = resolver.resolveProjectInfo(taskId(), folder.toString(), true, null, null, listener)
        assertEquals(folder.fileName.toString(), preview.data.externalName)
        assertTrue(preview.children.isEmpty())

        // Cleared so setupCommands at the end sees just the three runs that follow.
        Logger.lines.clear()
        val projectNode = resolve(folder)
        println(printTree(projectNode))
        assertEquals(folder.toString(), projectNode.data.linkedExternalProjectPath)
        val moduleNode = projectNode.findChild(ExternalModule.OC_MODULE_KEY)!!
        // Display names take the form "target (language)", e.g. "capp (c)".
        val configurations = moduleNode.data.resolveConfigurations.associateBy { it.displayName }
        assertEquals(setOf("capp (c)", "cpplib (cpp)"), configurations.keys)
        val c = configurations.getValue("capp (c)").languageConfigurations.single()
        val cpp = configurations.getValue("cpplib (cpp)").languageConfigurations.single()
        assertEquals(CLanguageKind.C to CLanguageKind.CPP, c.languageKind to cpp.languageKind)
        assertEquals(GCCCompilerKind, c.compilerKind)
        // The C compiler is reported as an absolute path whose file name is cc.
        assertTrue(c.compilerExecutable.isAbsolute && c.compilerExecutable.name == "cc", "${c.compilerExecutable}")
        assertEquals(folder.resolve("out").toFile(), c.compilerWorkingDir)
        // -O0 comes from -Dbuildtype=debug in the profile, -DLIB=1 from the library's cpp_args.
        assertTrue("-DLIB=1" in cpp.compilerSwitches && "-O0" in cpp.compilerSwitches, "${cpp.compilerSwitches}")
        assertEquals(listOf(folder.resolve("lib.cpp").toFile()), configurations.getValue("cpplib (cpp)").sourceFiles.map { it.file })

        val data = moduleNode.findChild(MesonExternalProjectData.DATA_KEY)!!.data
        assertEquals("Debug", data.profileName)
        // Targets keep the order of meson.build: the executable before the library.
        assertEquals(listOf("capp" to Type.Executable, "cpplib" to Type.Library), data.targets.map { it.name to it.type })
        assertTrue(data.mesonVersion.major >= 1, "${data.mesonVersion}")
        assertTrue(events.any { it.message == "Running meson setup" }, "the steps are reported")

        // Again: the build folder is there now. Given the meson.build in place of its folder, the
        // project folder is still where meson runs and what is linked.
        resolve(folder)
        // WIPE policy makes the third run a --wipe setup; given meson.build, the project folder is
        // still what is linked.
        val wiped = resolve(folder.resolve("meson.build"), MesonProjectResolverPolicy.WIPE)
        assertEquals(folder.toString(), wiped.data.linkedExternalProjectPath)
        // The three runs in order: plain setup, then --reconfigure once out exists, then --wipe
        // from the policy.
        assertEquals(listOf("-Dbuildtype=debug out", "--reconfigure -Dbuildtype=debug out", "--wipe -Dbuildtype=debug out"), setupCommands())
    }

    @Test
    fun aFolderWithNoMesonBuildAMissingMesonAndABrokenMesonBuildEndInTheResolversErrors() {
        // A folder with no meson.build fails before meson is started, with
        // IllegalArgumentException.
        val empty = folder.resolve("empty").createDirectories()
        link(empty)
        val noBuildFile = assertThrows<IllegalArgumentException> { resolve(empty) }
        assertEquals("No meson.build found in $empty", noBuildFile.message)

        val noMeson = folder.resolve("nomeson")
        writeProject(noMeson, "project('x', 'c')")
        // The profile points meson at a path that does not exist.
        link(noMeson, MesonProfileSettings(mesonExecutable = folder.resolve("no/such/meson").toString()))
        assertThrows<MesonNotFoundException> { resolve(noMeson) }
        // The Meson workspace still counts as loaded after the failed import.
        assertTrue(CidrWorkspaceManager.getInstance(project).isLoaded(MesonWorkspace.getInstance(project)))

        val broken = folder.resolve("broken")
        writeProject(broken, "project('bad', 'c')\nexecutable('x' 'main.c')\n")
        link(broken)
        val failed = assertThrows<MesonResolverException> { resolve(broken) }
        // The message carries only the exit code; meson's own error text arrives through output
        // and a build event.
        assertEquals("Meson failed with exit code 1", failed.message)
        assertTrue("meson.build:2:15: ERROR: Expecting rparen got string." in output, "$output")
        // single() also checks that exactly one ERROR message event was raised.
        val error = events.filterIsInstance<MessageEvent>().single { it.kind == MessageEvent.Kind.ERROR }
        assertEquals("meson.build:2:15: ERROR: Expecting rparen got string.", error.message)
    }

    @Test
    fun cancelTaskStopsARunningReload() {
        val slow = folder.resolve("slow")
        writeProject(slow, "project('slow', 'c')")
        val fakeMeson = folder.resolve("fake-meson")
        // exec replaces the shell with sleep, so the process meson was started as keeps running
        // until killed; "started" tells the test it is up.
        fakeMeson.writeText("#!/bin/sh\necho started\nexec sleep 60\n")
        // Owner-only rwx, enough for the resolver to execute the script.
        fakeMeson.setPosixFilePermissions(java.nio.file.attribute.PosixFilePermissions.fromString("rwx------"))
        link(slow, MesonProfileSettings(mesonExecutable = fakeMeson.toString()))
        val id = taskId()
        // runCatching keeps the exception as a Result, so get() returns it instead of wrapping it
        // in ExecutionException.
        val reload = CompletableFuture.supplyAsync { runCatching { resolve(slow, id = id) } }
        // Waits up to ten seconds for "started" to appear in the output, checking every 20 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while ("started" !in output && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue("started" in output, "the reload runs meson")

        // true means a running task was found under this id and cancelled.
        assertTrue(resolver.cancelTask(id, listener))
        // Without cancellation the script would sleep 60 s and get would time out after 10.
        val result = reload.get(10, TimeUnit.SECONDS)
        assertTrue(result.exceptionOrNull() is ProcessCanceledException, "$result")
        assertFalse(resolver.cancelTask(id, listener), "nothing runs under the id any more")
    }

    /**
     * Renders the node tree for println, two spaces deeper per level, summing each C/C++ module up
     * as its configurations with language, compiler kind, executable, switches and source file
     * names; single() throws if a configuration holds more than one language configuration.
     */
    private fun printTree(node: DataNode<*>, indent: String = ""): String = buildString {
        val data = node.data
        appendLine(indent + when (data) {
            is ExternalModule -> "C/C++ module: " + data.resolveConfigurations.joinToString("; ") { configuration ->
                val language = configuration.languageConfigurations.single()
                "${configuration.displayName} [${language.languageKind} ${language.compilerKind} ${language.compilerExecutable} " +
                "${language.compilerSwitches.joinToString(" ")}] ${configuration.sourceFiles.joinToString { it.file.name }}"
            }
            else -> node.toString()
        })
        node.children.forEach { append(printTree(it, "$indent  ")) }
    }
}
