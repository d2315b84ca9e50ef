package com.jetbrains.cidr.meson.project.resolver

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.meson.bundle.MesonBundle
import java.nio.file.Path

/**
 * Copying between this machine and the host a remote toolchain runs on. Remote toolchain hosts
 * can't be had here, so only a local environment reloads; it needs no copying.
 */
object MesonRemoteUtil {
  fun isSyncNeeded(environment: CPPEnvironment): Boolean = environment.hostMachine.isRemote

  fun syncProjectToRemote(project: Project, projectDirectory: Path, environment: CPPEnvironment) {
    throw MesonResolverException(MesonBundle.message("resolver.remote.not.supported.message", environment.toolchain))
  }

  fun syncBuildToLocal(buildDirectory: Path, environment: CPPEnvironment) {
    throw MesonResolverException(MesonBundle.message("resolver.remote.not.supported.message", environment.toolchain))
  }
}
