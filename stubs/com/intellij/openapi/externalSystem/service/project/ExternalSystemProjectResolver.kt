// Stand-in for the IDE platform (host): what a build system gives the host to import a project.
package com.intellij.openapi.externalSystem.service.project

import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.model.settings.ExternalSystemExecutionSettings
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener

interface ExternalSystemProjectResolver<S : ExternalSystemExecutionSettings> {
    /** The project at [projectPath] as a tree of data; in preview mode, as little as can be had quickly. */
    fun resolveProjectInfo(id: ExternalSystemTaskId, projectPath: String, isPreviewMode: Boolean, settings: S?,
                           resolverPolicy: ProjectResolverPolicy?, listener: ExternalSystemTaskNotificationListener): DataNode<ProjectData>?

    /** Stops the task [taskId]; false when it is not running. */
    fun cancelTask(taskId: ExternalSystemTaskId, listener: ExternalSystemTaskNotificationListener): Boolean
}
