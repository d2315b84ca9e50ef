// Stand-in for the IDE platform (host): a group of usage events, with the events registered in it.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId1

class EventLogGroup(val id: String, val version: Int) {
    val events = mutableListOf<EventId1<*>>()

    fun <T> registerEvent(eventId: String, field: EventField<T>): EventId1<T> = EventId1(this, eventId, field).also { events.add(it) }
}
