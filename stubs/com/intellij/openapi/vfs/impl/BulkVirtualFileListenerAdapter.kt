// Stand-in for the IDE platform (host): hands a batch of VFS events to a listener of single changes,
// the before-calls ahead of the change and the after-calls once it is applied.
package com.intellij.openapi.vfs.impl

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent

class BulkVirtualFileListenerAdapter(private val listener: VirtualFileListener) {
    fun before(events: List<VFileEvent>) {
        for (event in events) when (event) {
            is VFileDeleteEvent -> listener.beforeFileDeletion(VirtualFileEvent(event.requestor, event.file, event.file.parent))
            is VFileContentChangeEvent -> listener.beforeContentsChange(VirtualFileEvent(event.requestor, event.file, event.file.parent))
            is VFilePropertyChangeEvent -> listener.beforePropertyChange(VirtualFilePropertyEvent(event.requestor, event.file, event.propertyName, event.oldValue, event.newValue))
        }
    }

    fun after(events: List<VFileEvent>) {
        for (event in events) when (event) {
            is VFileCreateEvent -> event.file?.let { listener.fileCreated(VirtualFileEvent(event.requestor, it, event.parent)) }
            is VFileDeleteEvent -> listener.fileDeleted(VirtualFileEvent(event.requestor, event.file, event.file.parent))
            is VFileContentChangeEvent -> listener.contentsChanged(VirtualFileEvent(event.requestor, event.file, event.file.parent))
            is VFilePropertyChangeEvent -> {
                // A file here is tied to its path: after a rename it is the file at the new name.
                val file = if (event.propertyName == VirtualFile.PROP_NAME) event.file.parent?.findChild(event.newValue as String) else event.file
                file?.let { listener.propertyChanged(VirtualFilePropertyEvent(event.requestor, it, event.propertyName, event.oldValue, event.newValue)) }
            }
        }
    }
}
