/*
 * Makes CMake write compile_commands.json by adding CMAKE_EXPORT_COMPILE_COMMANDS=1 to the
 * environment of both the generation and build runs, but only while compilation-database lookup is
 * enabled.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.openapi.project.Project
import com.intellij.util.containers.with
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep

class CompDBEnvironmentInjector : CMakeRunnerStep {
  override fun modifyParameters(project: Project, parameters: CMakeRunnerStep.Parameters): CMakeRunnerStep.Parameters =
    parameters.withCompDbExport()

  override fun modifyParametersForBuild(project: Project, parameters: CMakeRunnerStep.Parameters): CMakeRunnerStep.Parameters =
    parameters.withCompDbExport()

  /**
   * Returns the parameters unchanged when lookup is disabled. The setting is read on each call, so
   * toggling it affects the next run.
   */
  private fun CMakeRunnerStep.Parameters.withCompDbExport() =
    if (!CompDBResolverConfiguration.isEnabled) this
    else withAdditionalEnvironment(additionalEnvironment.with("CMAKE_EXPORT_COMPILE_COMMANDS", "1"))

  override fun beforeGeneration(project: Project, parameters: CMakeRunnerStep.Parameters) {}
}
