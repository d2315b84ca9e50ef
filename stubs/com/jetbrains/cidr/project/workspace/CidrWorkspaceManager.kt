// Stand-in for the C/C++ platform (host): the project's C/C++ workspaces and which of them have
// loaded, even if only to fail. Each one marked loaded is a `[host]` line.
package com.jetbrains.cidr.project.workspace

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArraySet

@Service(Service.Level.PROJECT)
class CidrWorkspaceManager(private val project: Project) {
    private val loaded = CopyOnWriteArraySet<CidrWorkspace>()

    fun isLoaded(workspace: CidrWorkspace): Boolean = workspace in loaded

    fun markLoaded(workspace: CidrWorkspace) {
        if (loaded.add(workspace)) StandInHost.event("Workspace ${workspace.javaClass.simpleName} of ${project.name} loaded")
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): CidrWorkspaceManager = project.service()
    }
}
