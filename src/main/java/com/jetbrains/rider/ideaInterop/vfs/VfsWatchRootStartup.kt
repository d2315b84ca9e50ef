package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rider.model.fileSystemModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.WorkspaceModelEvents
import com.jetbrains.rd.util.reactive.whenTrue

/**
 * Runs on the event thread as the project starts: the host hears the backend's watch roots and its
 * sync requests (each answered once the workspace model has synced), and the warm-up starts.
 */
internal fun startupUiBlock(project: Project) {
    val host = VfsWatchRootHost.getInstance(project)
    val model = project.solution.fileSystemModel
    val lifetime = host.serviceLifetime
    model.watchRoots.advise(lifetime) { host.watchRootsHandler(it) }
    model.syncRequest.advise(lifetime) { request ->
        val once = lifetime.createNested()
        WorkspaceModelEvents.getInstance(project).synced.whenTrue(once) {
            once.terminate()
            if (application.isDispatchThread) host.syncRequestHandler(request)
            else application.invokeLater { host.syncRequestHandler(request) }
        }
    }
    host.startup()
}
