/*
 * Runs one profiling session. It claims the pid in a shared set, starts the profiler, waits for
 * the first of three stop triggers, writes "stop" to the profiler's input, and waits for it to
 * exit having written the snapshot. The finally blocks kill a still-living process and release the
 * pid on success, failure or cancellation.
 */
package com.jetbrains.rider.diagnostics.dotnetSelfProfiling

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.jetbrains.rider.diagnostics.ProfilerArgs
import com.jetbrains.rider.environment.local.RiderLocalEnvironment
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the profiler on a process: `<profiler> attach <pid> --kind=<kind> --save-to=<snapshot>`
 * and the extra arguments. The profiler records until it reads "stop", then writes the snapshot.
 */
object DotnetSelfProfilerRunner {
  /**
   * Concurrent, because the action's update reads it on a background thread while sessions add and
   * remove pids.
   */
  private val profiledPids = ConcurrentHashMap.newKeySet<Long>()

  fun isUnderProfiling(pid: Long): Boolean = pid in profiledPids

  fun getBundledProfiler(): Path = RiderLocalEnvironment.getBundledFile("tools/self-profiler/self-profiler").toPath()

  val snapshotsDirectory: Path get() = Path.of(PathManager.getLogPath(), "snapshots")

  /**
   * Profiles until [waitForStop] returns, the project of [projectFlow] is gone (its value is null)
   * or the profiler ends, and gives the snapshot file. A process is profiled by one session at a
   * time.
   */
  suspend fun startProfiling(info: ProfiledProcessInfo, args: ProfilerArgs, projectFlow: StateFlow<Project?>, waitForStop: suspend CoroutineScope.() -> Unit): File {
    // The check sits before the try, so a refused duplicate never reaches the finally that would
    // remove the first session's pid.
    check(profiledPids.add(info.pid)) { "Process ${info.pid} is being profiled already" }
    try {
      val executable = if (args.useGlobalTool) DotTraceGlobalTool.getExecutable() ?: error("The global tool is not installed") else getBundledProfiler()
      Files.createDirectories(snapshotsDirectory)
      // For example, pid 1234 with Timeline gives 1234-timeline-<millis>.snapshot. The timestamp
      // keeps repeated runs apart.
      val snapshot = snapshotsDirectory.resolve("${info.pid}-${args.kind.name.lowercase()}-${System.currentTimeMillis()}.snapshot").toFile()
      // Split on whitespace with empty parts dropped: "" adds nothing, and " a  b" adds a and b.
      // Quotes are not honoured.
      val command = listOf(executable.toString(), "attach", info.pid.toString(), "--kind=${args.kind.name}", "--save-to=${snapshot.path}") +
                    args.additionalArgs.split(Regex("\\s+")).filter { it.isNotEmpty() }
      val process = withContext(Dispatchers.IO) { ProcessBuilder(command).redirectErrorStream(true).start() }
      try {
        return coroutineScope {
          val output = StringBuffer()
          // The output is drained on its own coroutine so the profiler cannot stall on a full
          // pipe.
          val reader = launch(Dispatchers.IO) { process.inputStream.bufferedReader().forEachLine { output.appendLine(it) } }

          val stop = CompletableDeferred<Unit>()
          // Calling complete on an already completed deferred has no effect, so the first trigger
          // wins. The others are cancelled below so coroutineScope can return.
          val stopRequested = launch { waitForStop(); stop.complete(Unit) }
          val projectGone = launch { projectFlow.first { it == null }; stop.complete(Unit) }
          val profilerEnded = launch { process.onExit().await(); stop.complete(Unit) }
          stop.await()
          stopRequested.cancel()
          projectGone.cancel()
          profilerEnded.cancel()

          withContext(Dispatchers.IO) {
            // If the profiler has already exited, the write fails and is ignored. Closing the
            // writer also ends the profiler's input.
            runCatching { process.outputStream.bufferedWriter().use { it.write("stop\n") } }
          }
          // A timeout after 60 seconds throws, and the finally then kills the process.
          val exitCode = withTimeout(60_000) { process.onExit().await() }.exitValue()
          // Joined so that the message holds all of the profiler's output.
          reader.join()
          check(exitCode == 0 && snapshot.isFile) { "The profiler failed with exit code $exitCode: $output" }
          snapshot
        }
      }
      finally {
        if (process.isAlive) process.destroyForcibly()
      }
    }
    finally {
      profiledPids.remove(info.pid)
    }
  }
}
