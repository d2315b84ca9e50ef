// Stand-in for the IDE platform (host): a collector of usage events as they happen.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class CounterUsagesCollector {
    abstract fun getGroup(): EventLogGroup
}
