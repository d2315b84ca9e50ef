// Stand-in for the IDE platform (host): one state metric of a usage collector: an event id and its
// data.
package com.intellij.internal.statistic.beans

data class MetricEvent(val eventId: String, val data: Map<String, Any?>)
