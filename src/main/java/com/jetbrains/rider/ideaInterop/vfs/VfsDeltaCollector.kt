/*
 * Records which file paths were created, deleted or changed, as seen through virtual file system
 * listener events, for the paths that a watch-path index says are watched. Each event handler
 * picks a delta type and passes the file either to add, which handles a single file, or to
 * addRecursively, which handles a subtree. Both end in addInternal, which merges the new type with
 * any type already stored for that path. Deltas build up in a mutable builder, and snapshot()
 * freezes them together with the same index so that collection can resume later from that
 * snapshot.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileCopyEvent
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.jetbrains.rider.model.RdDeltaType
import com.jetbrains.rider.vfs.VfsIgnoreChangesRequester
import kotlinx.collections.immutable.persistentMapOf

class VfsDeltaCollector constructor(snapshot: VfsDeltaCollectorSnapshot, private val isExcluded: (VirtualFile) -> Boolean) : VirtualFileListener {
    /**
     * The builder starts from the snapshot's persistent map, so later edits here leave the
     * snapshot's own map unchanged.
     */
    private val deltas = snapshot.deltasSnapshot.builder()
    val index: VfsWatchPathTreeSnapshot = snapshot.index

    companion object {
        private val logger = Logger.getInstance(VfsDeltaCollector::class.java)

        fun fromIndex(
            index: VfsWatchPathTree,
            isExcluded: (VirtualFile) -> Boolean
        ): VfsDeltaCollector {
            // Starts with no deltas, paired with an index snapshot taken at the moment of this
            // call.
            return VfsDeltaCollector(VfsDeltaCollectorSnapshot(persistentMapOf(), index.snapshot()), isExcluded)
        }
    }

    /**
     * This is the live builder behind a read-only type, so it keeps showing deltas added after it
     * is read.
     */
    val readonlyDeltas: Map<String, RdDeltaType> = deltas

    fun snapshot(): VfsDeltaCollectorSnapshot {
        // Because build() returns a persistent map, later events can keep mutating the builder
        // without altering a snapshot that has already been returned.
        return VfsDeltaCollectorSnapshot(deltas.build(), index)
    }

    override fun fileCreated(event: VirtualFileEvent) {
        // Every handler first drops events whose requestor is a VfsIgnoreChangesRequester, so
        // those changes are never recorded.
        if (event.requestor is VfsIgnoreChangesRequester) return
        val file = event.file
        addRecursively(file, RdDeltaType.Created)
    }

    /**
     * This runs before the deletion, so the subtree can still be walked to mark each descendant as
     * Deleted.
     */
    override fun beforeFileDeletion(event: VirtualFileEvent) {
        if (event.requestor is VfsIgnoreChangesRequester) return
        val file = event.file
        addRecursively(file, RdDeltaType.Deleted)
    }

    /**
     * A move is recorded as two deltas: Deleted at the old path here, and Created at the new path
     * in fileMoved.
     */
    override fun beforeFileMovement(event: VirtualFileMoveEvent) {
        if (event.requestor is VfsIgnoreChangesRequester) return
        val file = event.file
        addRecursively(file, RdDeltaType.Deleted)
    }

    override fun fileMoved(event: VirtualFileMoveEvent) {
        if (event.requestor is VfsIgnoreChangesRequester) return
        val file = event.file
        addRecursively(file, RdDeltaType.Created)
    }

    override fun fileCopied(event: VirtualFileCopyEvent) {
        if (event.requestor is VfsIgnoreChangesRequester) return
        val file = event.file
        addRecursively(file, RdDeltaType.Created)
    }

    override fun contentsChanged(event: VirtualFileEvent) {
        if (event.requestor is VfsIgnoreChangesRequester) return
        val file = event.file
        // A content change affects only this file, so no recursion is needed.
        add(file, RdDeltaType.Changed)
    }

    /**
     * Before a rename the path still has the old name; a directory's whole subtree goes with it
     */
    override fun beforePropertyChange(event: VirtualFilePropertyEvent) {
        if (event.requestor is VfsIgnoreChangesRequester) return
        if (event.propertyName == VirtualFile.PROP_NAME) {
            val file = event.file
            if (file.isDirectory) {
                addRecursively(file, RdDeltaType.Deleted)
            } else {
                add(file, RdDeltaType.Deleted)
            }
        }
    }

    override fun propertyChanged(event: VirtualFilePropertyEvent) {
        if (event.requestor is VfsIgnoreChangesRequester) return
        val file = event.file
        when (event.propertyName) {
            VirtualFile.PROP_NAME -> {
                if (file.isDirectory) {
                    addRecursively(file, RdDeltaType.Created)
                } else {
                    add(file, RdDeltaType.Created)
                }
            }
            else -> {
                // Any property change other than the name marks only this file as Changed.
                add(file, RdDeltaType.Changed)
            }
        }
    }

    private fun add(file: VirtualFile, type: RdDeltaType) {
        // A file is kept when it lies under a watch root or when the index lists it as a requested
        // file. Otherwise it is skipped.
        if (index.findWatchRoot(file) == null && !index.containsRequestedFile(file)) {
            if (logger.isTraceEnabled) {
                logger.trace("Skip $file with type ${type.name}, no watch root found")
            }
            return
        }
        if (logger.isTraceEnabled) {
            logger.trace("Process $file with type ${type.name}")
        }
        addInternal(file, type)
    }

    private fun addRecursively(file: VirtualFile, type: RdDeltaType) {
        if (isExcluded(file)) return
        if (logger.isTraceEnabled) {
            logger.trace("Recursively process $file")
        }
        // The timing warning is emitted only in unit test mode, and only when the walk takes
        // longer than 200 ms.
        val thresholdMs = 200
        val start = System.currentTimeMillis()
        try {
            val rootEntry = index.findWatchRoot(file)
            if (rootEntry != null && rootEntry.type == VfsWatchRootType.Recursive) {
                // File/Folder is under watch recursively, so we track it and all sub-children
                addInternal(file, type)
                processAllRecursively(file, type)
                return
            }
            // For a flat root, the file itself is added here, and its indexed children are then
            // handled by processRecursively below.
            if (rootEntry != null && rootEntry.type == VfsWatchRootType.Flat) {
                // File/Folder is under watch only directly: track it and all direct children
                addInternal(file, type)
            }
            // If the index has no entry for the file, nothing beneath it is watched, so the walk
            // stops.
            val entry = index.getEntry(file) ?: return
            processRecursively(file, type, entry)
        }
        finally {
            val time = System.currentTimeMillis() - start
            if (time > thresholdMs && ApplicationManager.getApplication()?.isUnitTestMode == true) {
                logger.warn("Recursively process $file took $time ms, threshold $thresholdMs ms")
            }
        }
    }

    /**
     * This visits only the children that the index records, and descends only where entries exist,
     * so unwatched parts of the disk tree are never visited.
     */
    private fun processRecursively(file: VirtualFile, type: RdDeltaType, rootEntry: VfsWatchRootEntry) {
        if (index.containsRequestedFile(file)) {
            addInternal(file, type)
        }
        // it contains some files/folder that have to be tracked, collect it
        for (child in getChildrenFromIndex(file)) {
            if (rootEntry.type == VfsWatchRootType.Flat) {
                // parent is under watcher, so we should track all immediate children
                addInternal(child, type)
            }
            // A child with no index entry has no watched descendants, so it is not descended into.
            val childEntry = index.getChildEntry(rootEntry, child.name) ?: continue
            if (childEntry.type == VfsWatchRootType.Recursive) {
                // child has recursive or higher watcher, it means we should watch the whole sub-tree
                addInternal(child, type)
                processAllRecursively(child, type)
                continue
            }
            if (childEntry.type == VfsWatchRootType.Flat) {
                addInternal(child, type)
            }

            // child is not watched explicitly, but its sub-children may be watched
            processRecursively(child, type, childEntry)
        }
    }

    private fun processAllRecursively(file: VirtualFile, type: RdDeltaType) {
        // Walks the whole sub-tree without following symlinks, skipping excluded files and their children
        VfsUtilCore.visitChildrenRecursively(file, object : VirtualFileVisitor<Any?>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
            override fun visitFile(child: VirtualFile): Boolean {
                // Returning false stops the visitor from descending into an excluded directory.
                if (isExcluded(child)) return false
                addInternal(child, type)
                return true
            }
        })
    }

    private fun getChildrenFromIndex(file: VirtualFile): MutableList<VirtualFile> {
        val thisEntry = index.getEntry(file)
        val children = thisEntry?.children ?: emptySet()
        val memoryChildren = mutableListOf<VirtualFile>()
        val fileSystem = file.fileSystem
        children.forEach {
            // Every child id stored in the index must map to a name, and a missing name throws
            // IllegalStateException.
            val name = index.getNameById(it) ?: error("Name cannot be null")
            // A child that the file system cannot resolve at the joined path is silently left out.
            fileSystem.findFileByPath(FileUtil.join(file.path, name))?.let { child ->
                memoryChildren.add(child)
            }
        }
        return memoryChildren
    }

    /**
     * Merges a new event with the delta already stored for the path. For example, Created followed
     * by Deleted removes the entry entirely, while Deleted followed by Created becomes Changed.
     */
    private fun addInternal(file: VirtualFile, type: RdDeltaType) {
        val path = file.path
        val existingType = deltas[path]

        if (existingType == RdDeltaType.Created) {
            when (type) {
                RdDeltaType.Created -> { }
                RdDeltaType.Deleted -> deltas.remove(path)
                RdDeltaType.Changed -> { }
            }
            return
        }

        if (existingType == RdDeltaType.Deleted) {
            when (type) {
                RdDeltaType.Created -> deltas[path] = RdDeltaType.Changed
                RdDeltaType.Deleted -> { }
                RdDeltaType.Changed -> { }
            }
            return
        }

        if (existingType == RdDeltaType.Changed) {
            when (type) {
                RdDeltaType.Changed -> { }
                RdDeltaType.Created -> { }
                // If a changed file is then deleted, only the deletion is reported.
                RdDeltaType.Deleted -> deltas[path] = RdDeltaType.Deleted
            }
            return
        }

        // The first event seen for a path is stored as it is.
        deltas[path] = type
    }
}
