package com.jetbrains.rider.util

import com.intellij.util.io.awaitExit
import com.jetbrains.rider.clrmd.getDumpFileName
import com.jetbrains.rider.environment.local.LocalNetCoreRuntime
import com.jetbrains.rider.environment.local.RiderLocalEnvironment
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import java.io.File
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs the bundled dotnet-stack tool to print the stacks of a dotnet process.
 */
object DotnetStackPrintingTool {

  data class Result(val exitCode: Int, val outputPath: Path)

  /**
   * Returns the backend process id if [protocolHost] has a backend, otherwise null.
   */
  fun getBackendPid(protocolHost: IProtocolHost?): Long?{
    val backendProtocolHost = protocolHost as? IProtocolHostWithBackend ?: return null
    return backendProtocolHost.resharperProcess?.backendPid
  }

  /**
   * Resolved once, on first use.
   */
  val dotnetStackDllPath: Path by lazy { findDotnetStackDllFile().toPath() }

  fun findDotnetStackDllFile(): File {
    val relativePath = Path.of("tools", "dotnet-stack", "any", "dotnet-stack.dll")
    return RiderLocalEnvironment.getBundledFile(relativePath.toString())
  }

  /**
   * Runs dotnet-stack report for the dotnet process with [pid]
   * and writes it to a file in the backend thread dump directory.
   */
  suspend fun runDotnetStack(pid: Long): Result {
    val outputFile = getDumpFileName(pid, RiderLocalEnvironment.backendThreadDumpDir)

    // Runs `dotnet dotnet-stack.dll report -p $pid > $outputFile`
    val exitCode = runDotnetStack(pid, outputFile)
    return Result(exitCode, outputFile.toPath())
  }

  suspend fun runDotnetStack(pid: Long, outputFile: File): Int {
    val dotnetExecutable = LocalNetCoreRuntime.cliPath().toString()
    return runDotnetStack(dotnetExecutable, dotnetStackDllPath, pid, outputFile)
  }

  suspend fun runDotnetStack(dotnetExecutable: String, dotnetStackDllPath: Path, pid: Long, outputFile: File): Int {
    return withContext(Dispatchers.IO){
      // stderr is merged into the output file, so the report file also holds any error text.
      val process = ProcessBuilder(dotnetExecutable, dotnetStackDllPath.toString(), "report", "-p", pid.toString())
        .redirectErrorStream(true)
        .redirectOutput(outputFile)
        .apply { dotnetStackDllPath.parent?.let { directory(it.toFile()) } }
        .start()

      // The value of try, the exit code, is the result; finally does not change it.
      try {
        process.awaitExit()
      }
      finally {
        // NonCancellable lets this cleanup suspend even after the caller is cancelled; otherwise
        // the awaitExit below would throw at once and the child could outlive the coroutine.
        withContext(NonCancellable)
        {
          if (process.isAlive)
          {
            // Reached only when awaitExit did not finish, for example on cancellation. The kill is
            // then waited on for at most 10 seconds.
            process.destroyForcibly()
            withTimeoutOrNull(10.seconds){
              process.awaitExit()
            }
          }
        }
      }
    }
  }
}
