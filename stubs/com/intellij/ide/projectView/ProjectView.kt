// Stand-in for the IDE platform (host): the project view of a project, with its panes.
package com.intellij.ide.projectView

import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.projectView.impl.ProjectViewPane
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ProjectView(project: Project) {
    /**
     * Only the project pane exists here; the IDE also offers others, such as Scope panes.
     */
    private val panes: Map<String, AbstractProjectViewPane> = listOf(ProjectViewPane(project)).associateBy { it.id }

    val paneIds: Collection<String> get() = panes.keys

    fun getProjectViewPaneById(id: String): AbstractProjectViewPane = panes[id] ?: throw IllegalArgumentException("No project view pane $id")

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ProjectView = project.service()
    }
}
