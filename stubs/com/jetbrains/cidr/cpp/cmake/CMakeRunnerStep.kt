// Stand-in for the C/C++ platform (host): a step the CMake runner hands its parameters to before it
// runs CMake to generate a build folder, and before it runs a build.
package com.jetbrains.cidr.cpp.cmake

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface CMakeRunnerStep {
    /** What CMake runs with: variables added to its environment. */
    data class Parameters(val additionalEnvironment: Map<String, String> = emptyMap()) {
        fun withAdditionalEnvironment(environment: Map<String, String>) = copy(additionalEnvironment = environment)
    }

    /** The parameters to generate with. */
    fun modifyParameters(project: Project, parameters: Parameters): Parameters

    /** The parameters to build with. */
    fun modifyParametersForBuild(project: Project, parameters: Parameters): Parameters

    /** Called with the final parameters just before CMake generates. */
    fun beforeGeneration(project: Project, parameters: Parameters)

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<CMakeRunnerStep>("com.jetbrains.cidr.cpp.cmakeRunnerStep")
    }
}
