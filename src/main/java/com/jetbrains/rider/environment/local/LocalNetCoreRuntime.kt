package com.jetbrains.rider.environment.local

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.jetbrains.rider.environment.NetCoreRuntime
import java.nio.file.Files
import java.nio.file.Path

/**
 * The .NET runtime on this machine: the one bundled for this platform where it is there, else the
 * dotnet found on PATH.
 */
object LocalNetCoreRuntime : NetCoreRuntime {
  private val bundledCliPath: Path get() = RiderLocalEnvironment.getBundledBinDirectory().resolve(NetCoreUtil.platformId).resolve("dotnet").resolve("dotnet")

  val isUsingBundledRuntimeForBackend: Boolean get() = Files.isRegularFile(bundledCliPath)

  override fun cliPath(): Path =
    if (isUsingBundledRuntimeForBackend) bundledCliPath
    else PathEnvironmentVariableUtil.findInPath("dotnet")?.toPath() ?: error("No .NET runtime is bundled or on PATH")
}
