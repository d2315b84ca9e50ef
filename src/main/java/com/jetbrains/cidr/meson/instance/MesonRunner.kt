package com.jetbrains.cidr.meson.instance

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import java.io.IOException
import java.nio.file.Path

private val LOG = Logger.getInstance(MesonRunner::class.java)

object MesonRunner {
  /**
   * A run of [command] by the meson of [environment] in [projectPath]: [mesonExecutable] when one is
   * set, else `meson` on the environment's path.
   */
  data class Parameters(
    val project: Project,
    val environment: CPPEnvironment,
    val projectPath: Path,
    val mesonExecutable: String?,
    val command: MesonCommand,
    val analyticsEvent: Boolean = true,
  )

  /**
   * How a run ended.
   */
  sealed class ProcessResult {
    object Success : ProcessResult()
    object ExecutableNotFound : ProcessResult()
    object ProcessNotStarted : ProcessResult()
    data class FailureCode(val code: Int) : ProcessResult()
  }

  /**
   * A run under way: the lines it prints (standard output and errors together), closed when it ends,
   * and how it ends.
   */
  class RunningProcess(val output: ReceiveChannel<String>, val exitCode: Deferred<ProcessResult>)
}

/**
 * Starts meson as [parameters] say, in [scope]; cancelling the scope kills the process.
 */
fun runMesonAsync(scope: CoroutineScope, parameters: MesonRunner.Parameters): MesonRunner.RunningProcess {
  val output = Channel<String>(Channel.UNLIMITED)
  fun ended(result: MesonRunner.ProcessResult) = MesonRunner.RunningProcess(output.also { it.close() }, CompletableDeferred(result))

  val executableName = parameters.mesonExecutable?.takeIf { it.isNotBlank() } ?: "meson"
  val executable = parameters.environment.findExecutable(executableName, parameters.projectPath.toFile())
                   ?: return ended(MesonRunner.ProcessResult.ExecutableNotFound)
  val commandLine = listOf(executable.path) + parameters.command.arguments
  LOG.info("Running ${commandLine.joinToString(" ")} in ${parameters.projectPath}")
  val process = try {
    ProcessBuilder(commandLine).directory(parameters.projectPath.toFile()).redirectErrorStream(true).start()
  }
  catch (e: IOException) {
    LOG.warn("Meson did not start", e)
    return ended(MesonRunner.ProcessResult.ProcessNotStarted)
  }

  scope.launch(Dispatchers.IO) {
    try {
      process.inputStream.bufferedReader().useLines { lines -> lines.forEach { output.send(it) } }
    }
    catch (_: IOException) {
      // The stream closes when the process is killed.
    }
    finally {
      output.close()
    }
  }
  val exitCode = scope.async(Dispatchers.IO) {
    try {
      val code = process.onExit().await().exitValue()
      if (code == 0) MesonRunner.ProcessResult.Success else MesonRunner.ProcessResult.FailureCode(code)
    }
    finally {
      if (process.isAlive) {
        LOG.info("Killing ${commandLine.joinToString(" ")}")
        process.descendants().forEach { it.destroyForcibly() }
        process.destroyForcibly()
      }
    }
  }
  return MesonRunner.RunningProcess(output, exitCode)
}
