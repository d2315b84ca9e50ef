/*
 * Project service that turns watch-root map events into queued changes for VfsWatchRootManager and
 * syncs them. Each event is registered with the manager as an old/new pair, and added roots also
 * go to the warm queue. Syncs are debounced through an EDT alarm once the workspace model has
 * first synced. The manager is cleaned up when the service lifetime ends.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.SingleAlarm
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rider.ideaInterop.vfs.VfsWatchRootManager.QueueFileItem
import com.jetbrains.rider.ideaInterop.vfs.VfsWatchRootManager.QueueFileItem.Companion.create
import com.jetbrains.rider.ideaInterop.vfs.VfsWatchRootManager.QueueItem
import com.jetbrains.rider.ijent.extensions.toFile
import com.jetbrains.rider.model.RdSyncRequest
import com.jetbrains.rider.model.RdWatchRootInfo
import com.jetbrains.rider.projectView.workspace.WorkspaceModelEvents

@Service(Service.Level.PROJECT)
class VfsWatchRootHost(private val project: Project) : LifetimedService() {
    companion object {
         private val logger = Logger.getInstance(VfsWatchRootHost::class.java)
        /**
         * Shared by all projects, which may write at once, and written only in internal mode.
         */
        private val eventLog = StringBuffer()

        fun getInstance(project: Project) = project.service<VfsWatchRootHost>()

        fun reportEventLog(message: String) {
            if (!application.isInternal) return
            eventLog.appendLine(message)
        }
    }

    private val filter = VfsWatchRootFilter(project)
    private val warmQueue = VfsWarmQueue(project, filter, this)
    private val manager = VfsWatchRootManager(LocalFileSystem.getInstance(), filter)
    /**
     * Collapses a burst of events into one sync, run on the EDT about 100 ms after the last
     * request.
     */
    private val alarm = SingleAlarm.singleEdtAlarm(100, this) { sync() }
    private var initialized = false

    init {
        WorkspaceModelEvents.getInstance(project).synced.whenTrue(project.lifetime)  {
            initialized = true
            sync()
        }

        serviceLifetime.onTermination {
            manager.cleanup()
        }
    }

    fun isReady() =
        warmQueue.isReady

    fun dump() =
        manager.dump()


    fun sync() =
        manager.update()

    fun startup()  =
            warmQueue.startup()

    fun syncRequestHandler(request: RdSyncRequest) {
        try {
            sync()
        } finally {
            // Fired in finally, so the requester is released even when sync throws.
            request.ready.fire()
        }
    }

    fun watchRootsHandler(event: IViewableMap.Event<RdPath, RdWatchRootInfo>) {
        application.assertIsDispatchThread()
        if (!project.isOpen) return
        val file = event.key.toFile()
        var old: QueueFileItem? = null
        var item: QueueFileItem? = null

        when (event) {
            is IViewableMap.Event.Add -> {
                logger.trace("Add '$file'")
                // create can yield null; then nothing is warmed and no new item is registered.
                item = create(file, event.newValue)
                item?.also { warmQueue.enqueue(it.file, it.isRecursive) }
            }
            is IViewableMap.Event.Update -> {
                logger.trace("Update '$file'")
                old = create(file, event.oldValue)
                item = create(file, event.newValue)
            }
            is IViewableMap.Event.Remove -> {
                logger.trace("Remove '$file'")
                old = create(file, event.oldValue)
            }
        }

        // Add registers (null, new), Update registers (old, new) and Remove registers (old, null),
        // so the manager sees both sides of each change.
        manager.register(QueueItem(file, old, item))

        if (initialized) {
            // Before initialization no sync is scheduled, and registered items wait for the sync
            // that follows the workspace model event.
            alarm.cancelAndRequest()
        }
    }

}
