// Stand-in for the IDE platform (host): the events and fields of a usage statistics group.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.ide.plugins.StandInHost
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

/** A named value of an event; [description] says what it counts. */
open class EventField<T>(val name: String, val description: String? = null)

/** A string field that may only take the allowed values. */
class StringEventField(name: String, val allowedValues: List<String>) : EventField<String?>(name)

object EventFields {
    @JvmStatic
    fun Boolean(name: String, description: String? = null) = EventField<kotlin.Boolean>(name, description)

    @JvmStatic
    fun LogarithmicInt(name: String, description: String? = null) = EventField<Int>(name, description)

    inline fun <reified E : Enum<E>> Enum(name: String, description: String? = null) = EventField<E>(name, description)

    @JvmStatic
    fun String(name: String, allowedValues: List<String>) = StringEventField(name, allowedValues)
}

class EventId1<T>(val group: EventLogGroup, val eventId: String, val field: EventField<T>) {
    fun metric(value: T): MetricEvent = MetricEvent(eventId, mapOf(field.name to value))

    fun log(value: T) {
        StandInHost.event("Usage event ${group.id}.$eventId: ${field.name}=$value")
    }
}

class EventId2<T1, T2>(private val group: EventLogGroup, val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>) {
    fun log(value1: T1, value2: T2) {
        StandInHost.event("Usage event ${group.id}.$eventId: ${field1.name}=$value1, ${field2.name}=$value2")
    }
}
