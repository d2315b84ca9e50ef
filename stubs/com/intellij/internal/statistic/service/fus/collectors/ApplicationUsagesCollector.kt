// Stand-in for the IDE platform (host): a collector of application state metrics, which the host
// asks for its metrics now and then; plug-ins add theirs through the extension point.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.extensions.ExtensionPointName

abstract class ApplicationUsagesCollector {
    abstract fun getGroup(): EventLogGroup
    abstract fun getMetrics(): Set<MetricEvent>

    companion object {
        val EP_NAME = ExtensionPointName.create<ApplicationUsagesCollector>("com.intellij.statistics.applicationUsagesCollector")
    }
}
