// Stand-in for the IDE platform (host): the plain build events: a step started, a step ended with
// its result, and a problem found.
package com.intellij.build.events.impl

import com.intellij.build.events.EventResult
import com.intellij.build.events.FinishEvent
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.StartEvent
import com.intellij.build.issue.BuildIssue

class StartEventImpl(override val id: Any, override val parentId: Any?, override val eventTime: Long, override val message: String) : StartEvent

class FinishEventImpl(override val id: Any, override val parentId: Any?, override val eventTime: Long, override val message: String,
                      override val result: EventResult) : FinishEvent

class SuccessResultImpl : EventResult

class FailureResultImpl(val error: Throwable?) : EventResult

class BuildIssueEventImpl(override val parentId: Any, val issue: BuildIssue, override val kind: MessageEvent.Kind) : MessageEvent {
    override val id: Any = Any()
    override val eventTime: Long = System.currentTimeMillis()
    override val message: String get() = issue.title
}
