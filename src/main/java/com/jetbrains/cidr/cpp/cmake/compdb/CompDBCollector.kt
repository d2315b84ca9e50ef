/*
 * Counts compilation-database scan results for usage statistics with two counter events in one
 * group, each logged with a count and the scan source that triggered the scan. Both loggers are
 * suspend functions so they can read that source from the caller's coroutine context.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import kotlinx.coroutines.currentCoroutineContext

object CompDBCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("cmake.compdb.counter", 1)
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * The count is stored in logarithmic buckets, so exact values are not kept.
   */
  private val ADD_RESOLVE: EventId2<Int, CompDBScanSource> = GROUP.registerEvent(
    "add.resolve",
    EventFields.LogarithmicInt("count",
                               "Count of resolve configurations added. At the moment 1 resolve configuration is made for each file."),
    EventFields.Enum<CompDBScanSource>("source", "Event which caused the scanning to trigger."))

  private val FOUND_COMPILE_COMMANDS: EventId2<Int, CompDBScanSource> = GROUP.registerEvent(
    "found.compile.commands",
    EventFields.LogarithmicInt("count",
                               "Count of compile_commands.json files found in CMake project. (In build directories and/or project directories)"),
    EventFields.Enum<CompDBScanSource>("source", "Event which caused the scanning to trigger."))

  suspend fun logAddedResolves(count: Int) {
    // If the context holds no CompDBScanSource element, UNKNOWN is logged instead of failing.
    ADD_RESOLVE.log(count, currentCoroutineContext()[CompDBScanSource.Key] ?: CompDBScanSource.UNKNOWN)
  }

  suspend fun logFoundCompileCommands(count: Int) {
    FOUND_COMPILE_COMMANDS.log(count, currentCoroutineContext()[CompDBScanSource.Key] ?: CompDBScanSource.UNKNOWN)
  }
}
