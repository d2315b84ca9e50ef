/*
 * Tests how Meson introspection output becomes the project model. convert writes meson-info.json,
 * intro-targets.json and, optionally, intro-compilers.json into build/meson-info, parses them and
 * runs the converter, collecting the warnings the resolver reports through its task listener. The
 * cases cover picking the compiler out of a command line, the mapping of languages, compiler ids
 * and target types, which sources are kept, and the errors that fail a reload.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.intellij.build.events.MessageEvent
import com.intellij.build.events.impl.BuildIssueEventImpl
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.CUDALanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.ClangClCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.ClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.MSVCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.UnknownCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.resolver.OCCompilerResolverCache
import com.jetbrains.cidr.meson.ID
import com.jetbrains.cidr.meson.project.MesonExternalProjectData.Target.Type
import com.jetbrains.cidr.meson.project.resolver.model.MesonCompilerId
import com.jetbrains.cidr.meson.project.resolver.model.MesonIntroLanguage
import com.jetbrains.cidr.meson.project.resolver.model.MesonIntrospection
import com.jetbrains.cidr.meson.settings.MesonProjectSettings
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class MesonIntrospectionConverterTest : HostFixture() {
    /**
     * Holds the warning messages in the order they are reported; JUnit makes a new instance, and
     * so a new list, for each test.
     */
    private val warnings = mutableListOf<String>()

    /**
     * When compilers is null no intro-compilers.json is written, which the no-compiler case relies
     * on.
     */
    private fun convert(metaInfo: String, targets: String, compilers: String? = null): MesonIntrospectionConverter.Result {
        val info = folder.resolve("build/meson-info").createDirectories()
        info.resolve("meson-info.json").writeText(metaInfo)
        info.resolve("intro-targets.json").writeText(targets)
        compilers?.let { info.resolve("intro-compilers.json").writeText(it) }
        val listener = object : ExternalSystemTaskNotificationListener {
            override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
                // Casts every event to a build issue, so an event of any other shape fails the
                // test with a ClassCastException; only warnings are kept.
                val issue = (event as ExternalSystemBuildEvent).buildEvent as BuildIssueEventImpl
                if (issue.kind == MessageEvent.Kind.WARNING) warnings.add(issue.message)
            }
        }
        val taskId = ExternalSystemTaskId.create(ID, ExternalSystemTaskType.RESOLVE_PROJECT, project)
        val context = MesonResolverContext(project, taskId, listener, folder, MesonProjectSettings(folder.toString()), MesonProjectResolverPolicy.DEFAULT,
                                           compilerResolverCache = OCCompilerResolverCache())
        val environment = CPPToolchains.createCPPEnvironment(project, null, null, EnvironmentProblems(), false, null)!!
        return MesonIntrospectionConverter(context, environment, folder.resolve("build")).convert(MesonIntrospection.parse(info))
    }

    /**
     * Builds meson-info.json: withCompilers=false drops the compilers entry from the information
     * map, and error sets the top-level error flag.
     */
    private fun info(error: Boolean = false, withCompilers: Boolean = true) = """
        {"introspection": {"version": {"full": "1.4.0", "major": 1, "minor": 4, "patch": 0},
                           "information": {"targets": {"file": "intro-targets.json", "updated": true}
                                           ${if (withCompilers) """, "compilers": {"file": "intro-compilers.json", "updated": true}""" else ""}}},
         "error": $error}"""

    /**
     * Builds one target_sources entry; a null compiler leaves out the compiler key entirely, which
     * is the case an error is expected for.
     */
    private fun source(language: String, compiler: String?, vararg sources: String, parameters: String = "[]", generated: String = "[]") =
        """{"language": "$language", ${compiler?.let { "\"compiler\": $it," } ?: ""} "parameters": $parameters,
            "sources": [${sources.joinToString { "\"$it\"" }}], "generated_sources": $generated}"""

    @Test
    fun theCompilerIsTheLastWordBeforeTheFirstSwitch() {
        assertEquals("gcc", listOf("ccache", "gcc", "-c", "a.c").getCompilerExecutable())
        assertEquals("/usr/bin/cc", listOf("ccache", "/usr/bin/cc", "-c", "a.c").getCompilerExecutable())
        // With no switch at all, the last word, /usr/bin/cc, is taken.
        assertEquals("/usr/bin/cc", listOf("/usr/bin/ccache", "/usr/bin/cc").getCompilerExecutable())
        assertEquals("/usr/bin/c++", listOf("/usr/bin/c++", "-c", "main.cc").getCompilerExecutable())
        assertEquals("cl", listOf("cl", "/nologo", "/c", "a.c").getCompilerExecutable())
        assertNull(emptyList<String>().getCompilerExecutable())
        // A line that starts with a switch has no compiler.
        assertNull(listOf("-c", "-O2").getCompilerExecutable())
        // The switches are every word after the compiler, in order, so ccache and /usr/bin/cc are
        // both dropped.
        assertEquals(listOf("-O2", "-c"), listOf("ccache", "/usr/bin/cc", "-O2", "-c").getCompilerSwitches())
        assertEquals(listOf("-c", "-O2"), listOf("-c", "-O2").getCompilerSwitches(), "with no compiler, every word is a switch")
    }

    @Test
    fun languagesCompilerIdsAndTargetTypesMapToTheCodeModels() {
        // The languages, in entries order, map to the C, C++, Objective-C, Objective-C++ and CUDA
        // kinds, and the last maps to no kind.
        assertEquals(listOf(CLanguageKind.C, CLanguageKind.CPP, CLanguageKind.OBJ_C, CLanguageKind.OBJ_CPP, CUDALanguageKind.CUDA, null),
                     MesonIntroLanguage.entries.map { it.ocLanguageKind })
        // armclang counts as Clang, intel-cl as MSVC and intel as GCC, and an id not known, sun,
        // counts as unknown.
        assertEquals(listOf(ClangCompilerKind, ClangClCompilerKind, MSVCCompilerKind, GCCCompilerKind, UnknownCompilerKind),
                     listOf("armclang", "clang-cl", "intel-cl", "intel", "sun").map { MesonCompilerId.fromId(it).ocCompilerKind })

        // Four targets: an executable whose C sources go through ccache and include a generated
        // source, a shared module with C++ and Fortran sources, a custom target with no sources,
        // and one of an unknown type whose compiler cannot be found. The linker entry of app
        // carries no sources.
        val result = convert(info(), """[
            {"name": "app", "id": "app@exe", "type": "executable", "filename": ["/b/app"], "target_sources": [
              ${source("c", """["ccache", "cc"]""", "/src/main.c", parameters = """["-O2"]""", generated = """["gen.c"]""")},
              {"linker": ["cc"], "parameters": ["-Wl,--as-needed"]}]},
            {"name": "plugin", "id": "plugin@sha", "type": "shared module", "filename": [], "target_sources": [
              ${source("cpp", """["c++"]""", "/src/plugin.cpp")}, ${source("fortran", """["gfortran"]""", "/src/f.f90")}]},
            {"name": "gen", "id": "gen@cus", "type": "custom", "filename": ["/b/gen.c"], "target_sources": []},
            {"name": "later", "id": "later@x", "type": "something new", "filename": [], "target_sources": [
              ${source("cpp", """["no-such-c++"]""", "/src/x.cpp")}]}
        ]""", """{"host": {"c": {"id": "gcc", "exelist": ["ccache", "cc"]}, "cpp": {"id": "clang", "exelist": ["c++"]},
                           "fortran": {"id": "gcc", "exelist": ["gfortran"]}},
                  "build": {}}""")

        // A shared module and an unknown type both become Other.
        assertEquals(listOf(Type.Executable, Type.Other, Type.Custom, Type.Other), result.targets.map { it.type })
        // Only app and plugin yield configurations: the custom target has no sources, and the
        // sources of later are skipped.
        val (app, plugin) = result.module.resolveConfigurations.also { assertEquals(2, it.size) }
        val appLanguage = app.languageConfigurations.single()
        // plugin has a single language configuration, so its Fortran sources yield none.
        assertEquals(listOf(GCCCompilerKind, ClangCompilerKind), listOf(appLanguage.compilerKind, plugin.languageConfigurations.single().compilerKind),
                     "the compiler id meson gives decides the kind")
        // The compiler is cc, the last word of ["ccache", "cc"], not ccache.
        assertEquals("cc", appLanguage.compilerExecutable.name)
        assertEquals(listOf("-O2"), appLanguage.compilerSwitches)
        // Generated sources come after the listed ones and are resolved against the build folder.
        assertEquals(listOf(File("/src/main.c"), folder.resolve("build/gen.c").toFile()), app.sourceFiles.map { it.file })
        // The missing compiler is reported once as a warning, and the conversion goes on.
        assertEquals(listOf("Compiler no-such-c++ of target later is not found; its sources are skipped"), warnings)
    }

    @Test
    fun anIntrospectionErrorOrSourcesWithNoCompilerFailTheReload() {
        // An introspection whose error flag is true fails even with an empty target list.
        val broken = assertThrows<MesonResolverException> { convert(info(error = true), "[]", "{\"host\": {}, \"build\": {}}") }
        assertEquals("Meson introspection of ${folder.resolve("build")} reports an error", broken.message)

        // With no intro-compilers.json and no compiler in the source entry, the c sources have
        // nothing to compile them, and the reload fails.
        val noCompiler = assertThrows<MesonResolverException> {
            convert(info(withCompilers = false), """[{"name": "app", "id": "app@exe", "type": "executable", "filename": [],
                                                       "target_sources": [${source("c", null, "/src/main.c")}]}]""")
        }
        assertEquals("Target app has c sources with no compiler", noCompiler.message)
    }
}
