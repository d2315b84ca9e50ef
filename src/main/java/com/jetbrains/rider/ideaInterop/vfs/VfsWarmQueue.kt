/*
 * Preloads VFS entries for solution roots on a background queue. startup() enqueues the solution
 * directory recursively, with a callback that sets VfsStateService's startup flag. enqueue() adds
 * further roots that pass the watch-root filter, each File at most once. The queue worker resolves
 * each item to a VirtualFile with a refreshing lookup and hands it to warmItem. Both entry points
 * assert the dispatch thread, so the warmedFiles set is only touched from there.
 */
@file:JvmName("VfsWarmQueueKt")

package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.InvalidVirtualFileAccessException
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.impl.VfsRootAccess
import com.intellij.util.getApplication
import com.intellij.util.messages.Topic
import com.jetbrains.rider.inTests.applicationIsPerforatorTestMode
import com.jetbrains.rider.inTests.applicationIsPlayBackTestMode
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.utils.threading.BackgroundProcessQueue
import java.io.File
import kotlin.collections.listOf
import kotlin.system.measureNanoTime

/**
 * Warms the VFS by loading the enqueued roots on a background queue.
 */
class VfsWarmQueue(private val project: Project, private val filter: VfsWatchRootFilter, private val parent: Disposable) {
    companion object {
        private val logger = logger<VfsWarmQueue>()
    }

    /**
     * Non-null only in unit-test, Perforator or playback test modes; elsewhere warm times are not
     * reported.
     */
    private val warmingPublisher: Tracker? = when {
        applicationIsPerforatorTestMode || getApplication().isUnitTestMode || applicationIsPlayBackTestMode -> {
            getApplication().messageBus.syncPublisher(Tracker.TOPIC)
        }
        else -> null // Not enabled in production now
    }

    /** Tracks reported to Perforator working time */
    interface Tracker {
        companion object {
            @Topic.AppLevel
            @JvmStatic
            val TOPIC: Topic<Tracker> = Topic("VfsWarmQueue working time tracker", Tracker::class.java, Topic.BroadcastDirection.NONE)
        }

        /**
         * Reports the time spent warming a single item, in nanoseconds.
         */
        fun recordWarmingTimeNanos(time: Long)
    }

    private val queue = BackgroundProcessQueue<Item> { item ->
        val startupTimeRecursive = item.warmRecursive && Registry.`is`("rider.vfs.warm.queue.recursive.enabled", true)
        if (getApplication().isInternal || logger.isTraceEnabled) {
            val message = "Warm '${item.warmFile.path}' ${if(startupTimeRecursive) "recursive" else "flat"}"
            VfsWatchRootHost.reportEventLog(message)
            logger.trace(message)
        }

        // The callback runs however the item ends: warmed, not found, or failed.
        try {
            // A root that cannot be found ends the item here; the finally block still runs the
            // callback.
            val fileToWarm = VfsUtil.findFileByIoFile(item.warmFile, true) ?: return@BackgroundProcessQueue
            // let yields Unit rather than null, so the elvis branch runs only when there is no
            // tracker, and warmItem runs exactly once either way.
            warmingPublisher?.let { reporter ->
                measureNanoTime {
                    warmItem(project, fileToWarm, startupTimeRecursive, NODE_MODULES_SINGLETON_LIST)
                }.also {
                    reporter.recordWarmingTimeNanos(it)
                }
            } ?: warmItem(project, fileToWarm, startupTimeRecursive, NODE_MODULES_SINGLETON_LIST)
        } finally {
            item.callbackOnDone?.invoke()
        }
    }

    val isReady get() = queue.isReady()

    fun startup() {
        getApplication().assertIsDispatchThread()

        queue.enqueue(Item(project.getSolutionDirectory(), true) { project.service<VfsStateService>().vfsWarmQueueStartupDone() }) // Warm full solution dir
    }

    private val warmedFiles = HashSet<File>()

    fun enqueue(rootFile: File, isRecursive: Boolean) {
        getApplication().assertIsDispatchThread()

        if (!filter.shouldWatch(rootFile)) return

        // A repeated root is dropped even if isRecursive differs: a flat enqueue of a path
        // followed by a recursive one warms it flat only.
        if (!warmedFiles.add(rootFile)) return
        // In unit-test mode, access to this root is allowed for as long as parent is not disposed.
        if (getApplication().isUnitTestMode) VfsRootAccess.allowRootAccess(parent, rootFile.path)
        queue.enqueue(Item(rootFile, isRecursive))
    }

    private data class Item(val warmFile: File, val warmRecursive: Boolean, val callbackOnDone : (() -> Unit)? = null)

    class VfsWarmQueueStartupActivity: ProjectActivity, DumbAware {
        override suspend fun execute(project: Project) {
            withUiContext { startupUiBlock(project) }
        }
    }
}

/**
 * Directory names that warmItem's recursive walk skips; VfsIterator compares them
 * case-insensitively.
 */
internal val NODE_MODULES_SINGLETON_LIST = listOf("node_modules")

/**
 * A recursive warm walks the subtree with VfsIterator's no-op visitors, which load children but
 * skip directories named in exclusions and do not descend into excluded ones; if the project is
 * already disposed, create returns null and nothing is loaded.
 */
internal fun warmItem(project: Project, file: VirtualFile, warmRecursive: Boolean, exclusions: List<String>) {
    if (warmRecursive) {
        VfsIterator.create(project, exclusions)?.visitChildrenRecursively(file)
    } else {
        // Loading the direct children is enough for a flat warm-up; the file may already be invalid.
        try {
            file.children
        } catch (e : InvalidVirtualFileAccessException) {}
    }
}
