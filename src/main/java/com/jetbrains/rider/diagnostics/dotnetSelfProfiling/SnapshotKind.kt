package com.jetbrains.rider.diagnostics.dotnetSelfProfiling

/**
 * What a profiling session records; the name is what the profiler is given.
 */
enum class SnapshotKind {
  Sampling,
  Timeline,
  Tracing,
  Memory
}
