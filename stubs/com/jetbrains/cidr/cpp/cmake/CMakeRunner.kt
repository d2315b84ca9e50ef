// Stand-in for the C/C++ platform (host): runs the real `cmake` (the system property
// `cmake.executable` may name another) to generate a build folder or to build in it, with the
// parameters every runner step has had its say on. Each run is a `[host]` line.
package com.jetbrains.cidr.cpp.cmake

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import java.nio.file.Path

object CMakeRunner {
    class Result(val exitCode: Int, val output: String)

    private val cmake: String get() = System.getProperty("cmake.executable") ?: "cmake"

    /** Generates [buildDir] for the CMake project in [sourceDir]. */
    fun generate(project: Project, sourceDir: Path, buildDir: Path): Result {
        val steps = CMakeRunnerStep.EP_NAME.extensionList
        val parameters = steps.fold(CMakeRunnerStep.Parameters()) { parameters, step -> step.modifyParameters(project, parameters) }
        steps.forEach { it.beforeGeneration(project, parameters) }
        return run(listOf(cmake, "-S", sourceDir.toString(), "-B", buildDir.toString()), parameters)
    }

    /** Builds what [buildDir] was generated for. */
    fun build(project: Project, buildDir: Path): Result {
        val parameters = CMakeRunnerStep.EP_NAME.extensionList.fold(CMakeRunnerStep.Parameters()) { parameters, step -> step.modifyParametersForBuild(project, parameters) }
        return run(listOf(cmake, "--build", buildDir.toString()), parameters)
    }

    private fun run(command: List<String>, parameters: CMakeRunnerStep.Parameters): Result {
        val process = ProcessBuilder(command).redirectErrorStream(true).apply { environment().putAll(parameters.additionalEnvironment) }.start()
        val output = process.inputStream.bufferedReader().readText()
        val exitCode = process.waitFor()
        val environment = parameters.additionalEnvironment.entries.joinToString(" ") { "${it.key}=${it.value}" }
        StandInHost.event("CMake: ${if (environment.isEmpty()) "" else "$environment "}${command.joinToString(" ")} exited with $exitCode")
        return Result(exitCode, output)
    }
}
