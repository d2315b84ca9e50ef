/*
 * Prepares a Meson resolve by finding the project folder, checking that it holds a meson.build
 * file, and building the toolchain environment named by the profile. When the toolchain needs it,
 * the step copies the sources to the remote host. It returns the environment and the folder as a
 * pair for the later steps.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.jetbrains.cidr.cpp.external.system.CLionExternalSystemBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.meson.MesonWorkspace
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.toolchains.EnvironmentProblems

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists

/**
 * Gives the toolchain's environment and the project folder the later steps work in.
 */
internal class MesonResolverPreparationStep : MesonResolverStep<Pair<CPPEnvironment, Path>>() {

  override val name: String = "prepare"

  override val displayName: String = MesonBundle.message("resolver.preparation.step.display.name")

  override suspend fun doExecute(resolverContext: MesonResolverContext): Pair<CPPEnvironment, Path> {
    // A directory path is used as it is; any other path falls back to its parent, so
    // /src/app/meson.build gives /src/app. A path with no parent throws.
    val projectDir = when {
      Files.isDirectory(resolverContext.projectPath) -> resolverContext.projectPath
      else -> resolverContext.projectPath.parent
    } ?: throw IllegalArgumentException(CLionExternalSystemBundle.message("project.path.invalid.message", resolverContext.projectPath))
    val mesonPath = projectDir.resolve("meson.build")
    // require throws IllegalArgumentException with this message when the folder has no
    // meson.build.
    require(mesonPath.exists()) { MesonBundle.message("resolver.meson.file.not.found.message", projectDir) }

    val problems = EnvironmentProblems()
    val workspace = MesonWorkspace.getInstanceAsync(resolverContext.project)
    // If createEnvironment gives null, the reasons it gathered into problems are carried by the
    // thrown exception.
    val environment = workspace.createEnvironment(resolverContext.project, resolverContext.projectSettings.profile().toolchainName, problems, false, null)
                      ?: throw MesonEnvironmentProblemException(problems)

    // a remote toolchain needs the project sources copied to the remote host
    if (MesonRemoteUtil.isSyncNeeded(environment)) {
      MesonRemoteUtil.syncProjectToRemote(resolverContext.project, projectDir, environment)
    }
    // Callers read the environment first and the folder second.
    return environment to projectDir
  }
}
