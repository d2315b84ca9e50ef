package com.jetbrains.rider.projectView.views

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.ProjectModelViewUpdater

/**
 * Redraws the project view when the project model changes.
 */
class ProjectViewModelViewUpdater(private val project: Project) : ProjectModelViewUpdater {
    private val projectView: ProjectView get() = ProjectView.getInstance(project)

    override fun updateAll() = projectView.updateAllFromRoot()

    /** The root of each shown pane is opened, so the solution's projects show. */
    override fun prepareFirstTime() {
        projectView.updateAllFromRoot()
        projectView.paneIds.forEach { projectView.getProjectViewPaneById(it).tree?.expandRow(0) }
    }

    override fun updateAllPresentations() = projectView.updateAllFromRoot()
}
