package com.jetbrains.rider.diagnostics.dotnetSelfProfiling

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.environment.local.LocalNetCoreRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path

/**
 * The profiler as a .NET global tool, installed with the dotnet CLI into a tool folder of the
 * IDE's own.
 */
object DotTraceGlobalTool {
  const val PACKAGE_ID = "self-profiler-tool"
  private const val COMMAND = "self-profiler"

  val toolPath: Path get() = Path.of(PathManager.getSystemPath(), "dotnet-tools")

  /** The installed version, from `dotnet tool list`; null when the tool is not installed. */
  suspend fun getInstalledVersion(): String? =
    runDotnet("tool", "list", "--tool-path", toolPath.toString()).lineSequence()
      .map { it.trim().split(Regex("\\s+")) }
      .firstOrNull { it.first().equals(PACKAGE_ID, ignoreCase = true) }
      ?.getOrNull(1)

  suspend fun install() {
    runDotnet("tool", "install", "--tool-path", toolPath.toString(), PACKAGE_ID)
  }

  suspend fun uninstall() {
    runDotnet("tool", "uninstall", "--tool-path", toolPath.toString(), PACKAGE_ID)
  }

  /** The tool's command; null when it is not installed. */
  fun getExecutable(): Path? = toolPath.resolve(if (SystemInfo.isWindows) "$COMMAND.exe" else COMMAND).takeIf { Files.isRegularFile(it) }

  /** Runs the dotnet CLI and gives its output; a failure throws with the output. */
  private suspend fun runDotnet(vararg args: String): String = withContext(Dispatchers.IO) {
    val process = ProcessBuilder(listOf(LocalNetCoreRuntime.cliPath().toString()) + args).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    val exitCode = process.waitFor()
    check(exitCode == 0) { "dotnet ${args.joinToString(" ")} failed with exit code $exitCode: $output" }
    output
  }
}
