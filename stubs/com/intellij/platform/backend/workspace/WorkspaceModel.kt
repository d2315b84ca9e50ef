// Stand-in for the IDE platform's workspace model of a project (host): the current snapshot, one
// update at a time, and the log of the changes each update made.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.ImmutableEntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.VersionedStorageChange
import com.intellij.platform.workspace.storage.impl.ImmutableEntityStorageImpl
import com.intellij.platform.workspace.storage.impl.MutableEntityStorageImpl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManagerImpl
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

@Service(Service.Level.PROJECT)
class WorkspaceModel(private val project: Project) {
    @Volatile
    var currentSnapshot: ImmutableEntityStorage = ImmutableEntityStorageImpl.EMPTY
        private set

    val virtualFileUrlManager: VirtualFileUrlManager = VirtualFileUrlManagerImpl()

    private val changes = MutableSharedFlow<VersionedStorageChange>(extraBufferCapacity = Channel.UNLIMITED)

    /** Each update's change, to those collecting at the time. */
    val eventLog: Flow<VersionedStorageChange> get() = changes

    suspend fun update(description: String, updater: (MutableEntityStorage) -> Unit) = updateProjectModel(description, updater)

    /** Runs [updater] on a copy of the current snapshot, which then becomes the current snapshot. */
    fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) {
        val change = synchronized(this) {
            val before = currentSnapshot
            val builder = MutableEntityStorage.from(before) as MutableEntityStorageImpl
            try {
                updater(builder)
            } finally {
                builder.committed = true
            }
            val after = builder.toSnapshot()
            currentSnapshot = after
            VersionedStorageChange(before, after, builder.changes.toList())
        }
        changes.tryEmit(change)
    }

    override fun toString() = "Workspace model of $project"

    companion object {
        fun getInstance(project: Project): WorkspaceModel = project.service()
    }
}

val Project.workspaceModel: WorkspaceModel get() = WorkspaceModel.getInstance(this)
