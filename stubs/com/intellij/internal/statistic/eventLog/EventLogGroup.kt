// Stand-in for the IDE platform (host): usage statistics. Each event logged is a `[host]` line
// (the host would send it to its statistics service).
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2

class EventLogGroup(val id: String, val version: Int) {
    fun <T> registerEvent(eventId: String, field: EventField<T>): EventId1<T> = EventId1(this, eventId, field)

    fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>): EventId2<T1, T2> =
        EventId2(this, eventId, field1, field2)
}
