// Stand-in for the IDE platform (host): a build event (a step started or ended, a problem found)
// reported as a task's progress.
package com.intellij.openapi.externalSystem.model.task.event

import com.intellij.build.events.BuildEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent

class ExternalSystemBuildEvent(id: ExternalSystemTaskId, val buildEvent: BuildEvent) : ExternalSystemTaskNotificationEvent(id, buildEvent.message)
