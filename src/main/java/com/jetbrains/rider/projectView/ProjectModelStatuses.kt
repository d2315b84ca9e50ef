package com.jetbrains.rider.projectView

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectState
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity

/**
 * How the backend loaded each project of the project model, as the workspace model last showed it.
 */
@Service(Service.Level.PROJECT)
class ProjectModelStatuses(private val project: Project) {
    /** The projects the backend did not load cleanly, by name. */
    @Volatile
    private var projectsWithProblems: Map<String, RdProjectState> = emptyMap()

    /** Reads the statuses anew from the workspace model. */
    fun afterProjectModelUpdate() {
        projectsWithProblems = WorkspaceModel.getInstance(project).currentSnapshot.entities(ProjectModelEntity::class.java)
            .mapNotNull { (it.descriptor as? RdProjectDescriptor)?.takeIf { d -> d.state != RdProjectState.Default } }
            .associate { it.name to it.state }
        if (projectsWithProblems.isNotEmpty()) LOG.warn("Projects not loaded cleanly: $projectsWithProblems")
    }

    companion object {
        private val LOG = Logger.getInstance(ProjectModelStatuses::class.java)

        fun getInstance(project: Project): ProjectModelStatuses = project.service()
    }
}
