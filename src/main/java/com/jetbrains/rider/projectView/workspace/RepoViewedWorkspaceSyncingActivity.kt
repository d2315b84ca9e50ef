/*
 * Loads the persisted Repo View roots into the workspace model when the project opens, then
 * mirrors later changes back to disk. Seeding runs first in a single update, and after that the
 * activity follows the workspace event log. Each event that touches a RepoViewedProjectEntity
 * triggers a rewrite of the whole persisted snapshot.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.platform.backend.workspace.workspaceModel

class RepoViewedWorkspaceSyncingActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        val persistentComponent = RepoViewedRootPersistentComponent.getInstance(project)
        project.workspaceModel.update(description = "Initial sync of the disc-written Repo View roots") { builder ->
            for (projectEntityBuilder in persistentComponent.readValidRootsSnapshotFromSerializedState()) {
                builder.addEntity(projectEntityBuilder)
            }
        }
        // collect suspends while the event log keeps emitting, and each matching event saves every
        // entity from storageAfter, not just the changed ones.
        project.workspaceModel.eventLog.collect { event ->
            if (!event.getChanges(RepoViewedProjectEntity::class.java).isEmpty()) {
                persistentComponent.syncRootsSnapshotToSerializedState(event.storageAfter.entities(RepoViewedProjectEntity::class.java).toList())
            }
        }
    }
}
