/*
 * Declares the cidr.meson statistics group, version 1, and two counter events registered in it.
 * One records a project reload as success and cancelled flags. The other records how a meson run
 * ended as one ExitCode value.
 */
package com.jetbrains.cidr.meson.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object MesonEventsUsagesCollector : CounterUsagesCollector() {
  /**
   * Internal so that the top-level event properties below can register into it.
   */
  internal val GROUP = EventLogGroup("cidr.meson", 1)
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * How a run of meson ended.
   */
  enum class ExitCode { Success, ExecutableNotFound, ProcessNotStarted, Failure }
}

/**
 * Each project reload: whether it succeeded, and whether it was cancelled.
 */
val PROJECT_RESOLVED: EventId2<Boolean, Boolean> = MesonEventsUsagesCollector.GROUP.registerEvent(
  "project.resolved",
  EventFields.Boolean("success"),
  EventFields.Boolean("cancelled"))

/**
 * Its single field is the ExitCode enum, so only those four values can be recorded.
 */
val RELOAD_EXIT_CODE: EventId1<MesonEventsUsagesCollector.ExitCode> = MesonEventsUsagesCollector.GROUP.registerEvent(
  "reload.exit.code",
  EventFields.Enum<MesonEventsUsagesCollector.ExitCode>("exit_code"))
