// Stand-in for the IDE platform (host): events of a build or an import as the build view shows
// them: steps started and ended, under a parent, and problems found.
package com.intellij.build.events

interface BuildEvent {
    val id: Any
    val parentId: Any?
    val eventTime: Long
    val message: String
}

interface MessageEvent : BuildEvent {
    enum class Kind { ERROR, WARNING, INFO, STATISTICS, SIMPLE }

    val kind: Kind
}

interface EventResult

interface StartEvent : BuildEvent

interface FinishEvent : BuildEvent {
    val result: EventResult
}
