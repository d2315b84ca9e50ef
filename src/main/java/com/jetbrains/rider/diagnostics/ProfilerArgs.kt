package com.jetbrains.rider.diagnostics

import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind

/**
 * How to profile a process: the snapshot kind, extra arguments for the profiler, and whether the
 * installed global tool runs instead of the bundled profiler.
 */
data class ProfilerArgs(val kind: SnapshotKind, val additionalArgs: String, val useGlobalTool: Boolean)

/**
 * The profiling the next debugger worker starts with; null when it starts unprofiled.
 */
object DebuggerWorkerProfilingState {
  @Volatile
  var currentArgs: ProfilerArgs? = null
}
