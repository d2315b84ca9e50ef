// Stand-in for the IDE platform (host): a usage event with one field.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.ide.plugins.StandInHost
import com.intellij.internal.statistic.eventLog.EventLogGroup

class EventId1<T>(private val group: EventLogGroup, val eventId: String, private val field: EventField<T>) {
    fun log(value: T) {
        StandInHost.event("Usage event ${group.id}.$eventId: ${field.name}=$value")
    }
}
