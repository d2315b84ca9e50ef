package com.jetbrains.rider.diagnostics

import com.jetbrains.rider.model.RdMemoryUsageState

/**
 * The texts of the backend's memory state, in megabytes.
 */
object RiderMemoryUsagePresenter {
  /** Short, for the status bar: e.g. "120 of 256M". */
  fun getText(state: RdMemoryUsageState): String = "${mb(state.managedHeapUsed)} of ${mb(state.managedHeap)}M"

  /** One line each for the working set, the managed heap, its used part and the collections, joined by [separator]. */
  fun getDetailedText(state: RdMemoryUsageState, separator: String): String = listOf(
    "Working set: ${mb(state.workingSet)} MB",
    "Managed heap: ${mb(state.managedHeap)} MB",
    "Managed heap used: ${mb(state.managedHeapUsed)} MB",
    "GC collections: ${state.gcCount}"
  ).joinToString(separator)

  private fun mb(bytes: Long) = bytes / (1024 * 1024)
}
