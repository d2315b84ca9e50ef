// Stand-in for the IDE platform (host): the events the VFS sends when files change, in the order it
// applies them. The requestor is whoever asked for the change (null when a refresh found it).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val requestor: Any?, val isFromRefresh: Boolean) {
    /** The file the event is about; null for a file not made yet. */
    abstract val file: VirtualFile?
    abstract val path: String

    override fun toString() = "${this::class.simpleName} $path"
}

class VFileCreateEvent(requestor: Any?, val parent: VirtualFile, val childName: String, val isDirectory: Boolean, isFromRefresh: Boolean) : VFileEvent(requestor, isFromRefresh) {
    override val file: VirtualFile? get() = parent.findChild(childName)
    override val path: String get() = "${parent.path}/$childName"
}

class VFileDeleteEvent(requestor: Any?, override val file: VirtualFile, isFromRefresh: Boolean) : VFileEvent(requestor, isFromRefresh) {
    override val path: String get() = file.path
}

class VFileContentChangeEvent(requestor: Any?, override val file: VirtualFile, isFromRefresh: Boolean) : VFileEvent(requestor, isFromRefresh) {
    override val path: String get() = file.path
}

class VFilePropertyChangeEvent(requestor: Any?, override val file: VirtualFile, val propertyName: String, val oldValue: Any?, val newValue: Any?) : VFileEvent(requestor, false) {
    override val path: String get() = file.path
}
