// Stand-in for the IDE platform (host): usage event fields and events.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class EventField<T>(val name: String)

/** A string field that may only take the allowed values. */
class StringEventField(name: String, val allowedValues: List<String>) : EventField<String?>(name)

object EventFields {
    @JvmStatic
    fun String(name: String, allowedValues: List<String>) = StringEventField(name, allowedValues)
}

class EventId1<T>(val group: EventLogGroup, val eventId: String, val field: EventField<T>) {
    fun metric(value: T): MetricEvent = MetricEvent(eventId, mapOf(field.name to value))
}
