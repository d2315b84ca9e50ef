// Stand-in for the IDE platform (host): the listeners of the VFS, the events they get, and walks over
// the files the VFS knows.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import java.nio.file.Files

open class VirtualFileEvent(val requestor: Any?, val file: VirtualFile, val parent: VirtualFile?)

class VirtualFileMoveEvent(requestor: Any?, file: VirtualFile, val oldParent: VirtualFile, val newParent: VirtualFile) : VirtualFileEvent(requestor, file, newParent)

class VirtualFileCopyEvent(requestor: Any?, val original: VirtualFile, file: VirtualFile) : VirtualFileEvent(requestor, file, file.parent)

class VirtualFilePropertyEvent(requestor: Any?, file: VirtualFile, val propertyName: String, val oldValue: Any?, val newValue: Any?) : VirtualFileEvent(requestor, file, file.parent)

/** Hears each change of a file, before and after the VFS applies it. */
interface VirtualFileListener {
    fun fileCreated(event: VirtualFileEvent) {}
    fun beforeFileDeletion(event: VirtualFileEvent) {}
    fun fileDeleted(event: VirtualFileEvent) {}
    fun beforeFileMovement(event: VirtualFileMoveEvent) {}
    fun fileMoved(event: VirtualFileMoveEvent) {}
    fun fileCopied(event: VirtualFileCopyEvent) {}
    fun beforeContentsChange(event: VirtualFileEvent) {}
    fun contentsChanged(event: VirtualFileEvent) {}
    fun beforePropertyChange(event: VirtualFilePropertyEvent) {}
    fun propertyChanged(event: VirtualFilePropertyEvent) {}
}

/** Sees a batch of events before the VFS applies it, and answers what to do once it is applied. */
fun interface AsyncFileListener {
    fun prepareChange(events: MutableList<out VFileEvent>): ChangeApplier?

    interface ChangeApplier {
        fun beforeVfsChange() {}
        fun afterVfsChange() {}
    }
}

/** Hears a refresh start and finish; the events the refresh found come between. */
interface VirtualFileManagerListener {
    fun beforeRefreshStart(asynchronous: Boolean) {}
    fun afterRefreshFinish(asynchronous: Boolean) {}
}

/** Visits a file and, where [visitFile] says so, what lies below it. */
abstract class VirtualFileVisitor<T>(vararg options: Option) {
    internal val followSymlinks = NO_FOLLOW_SYMLINKS !in options

    open fun visitFile(file: VirtualFile): Boolean = true

    open class Option

    companion object {
        @JvmField
        val NO_FOLLOW_SYMLINKS = Option()
    }
}

class InvalidVirtualFileAccessException(file: VirtualFile) : RuntimeException("Accessing invalid virtual file: ${file.url}")

internal fun visitRecursively(file: VirtualFile, visitor: VirtualFileVisitor<*>) {
    // A folder just deleted has no disk to ask: its children are the ones the VFS knew.
    if (!visitor.visitFile(file)) return
    if (!visitor.followSymlinks && file.isValid && Files.isSymbolicLink(file.toNioPath())) return
    file.children.forEach { visitRecursively(it, visitor) }
}
