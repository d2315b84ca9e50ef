// Stand-in for the IDE platform (host): an external-system task (an import...), its id, and the
// listener told of its progress and output.
package com.intellij.openapi.externalSystem.model.task

import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicLong

enum class ExternalSystemTaskType { RESOLVE_PROJECT, EXECUTE_TASK }

class ExternalSystemTaskId private constructor(val projectSystemId: ProjectSystemId, val type: ExternalSystemTaskType, private val project: Project) {
    val id: Long = counter.incrementAndGet()

    /** The project the task runs for; null once it is closed. */
    fun findProject(): Project? = project.takeUnless { it.isDisposed }

    override fun toString() = "$projectSystemId:$type:$id"

    companion object {
        private val counter = AtomicLong()

        @JvmStatic
        fun create(projectSystemId: ProjectSystemId, type: ExternalSystemTaskType, project: Project) = ExternalSystemTaskId(projectSystemId, type, project)
    }
}

open class ExternalSystemTaskNotificationEvent(val id: ExternalSystemTaskId, val description: String)

interface ExternalSystemTaskNotificationListener {
    fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {}

    /** Text the task printed; [stdOut] false for its error stream. */
    fun onTaskOutput(id: ExternalSystemTaskId, text: String, stdOut: Boolean) {}
}
