/*
 * Reports one application-level usage metric: a "clr" event in the "rider.runtime" group, version
 * 2, whose name field can only take "core". getMetrics builds a one-element set on each call, and
 * getGroup returns the same group the event was registered on.
 */
package com.jetbrains.rider.runtime

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector

class BackendRuntimeCollector : ApplicationUsagesCollector() {

  private val GROUP = EventLogGroup("rider.runtime", 2)
  private val CORE_NAME: String = "core"
  /**
   * The allowed-values list limits the name field to CORE_NAME, which is also the only value
   * getMetrics sends.
   */
  private val CLR_EVENT: EventId1<String?> = GROUP.registerEvent("clr", EventFields.String("name", listOf(CORE_NAME)))

  override fun getMetrics(): Set<MetricEvent> {
    return setOf(CLR_EVENT.metric(CORE_NAME))
  }

  override fun getGroup(): EventLogGroup {
    return GROUP
  }
}
