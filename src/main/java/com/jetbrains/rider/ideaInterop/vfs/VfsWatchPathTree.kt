/*
 * Keeps a mutable, lock-guarded working copy of a watch-path snapshot: requested file paths and a
 * tree of watch-root entries, both held as builders seeded from the snapshot passed in. Every
 * change and every read of the builders happens under one lock. snapshot() and dump() freeze the
 * current state into immutable values that can be used outside the lock.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.util.io.systemIndependentPath
import com.jetbrains.rider.ideaInterop.vfs.structure.FilePathTreeVisitor
import com.jetbrains.rider.ideaInterop.vfs.structure.VisitResult

import java.io.File

class VfsWatchPathTree(val snapshot: VfsWatchPathTreeSnapshot = VfsWatchPathTreeSnapshot.empty()) {
    private val requestedFiles = snapshot.requestedFiles.builder()
    private val tree = snapshot.tree.builder()

    private val locker = Object()

    fun addRequestedFile(file: File) {
        synchronized(locker) {
            requestedFiles.add(file.systemIndependentPath)
        }
    }

    fun removeRequestedFile(file: File) {
        synchronized(locker) {
            requestedFiles.remove(file.systemIndependentPath)
        }
    }

    fun setWatchRoot(file: File, type: VfsWatchRootType) {
        synchronized(locker) {
            // The updated entry's isEmpty() holds only when its type is None, so setting None
            // hands removeIfEmpty an entry it may drop from the tree.
            val entry = tree.getOrCreate(file)
            val updated = entry.withType(type)
            tree.update(updated)
            tree.removeIfEmpty(updated, file)
        }
    }

    fun dump(): String {
        val visitor = object : FilePathTreeVisitor<VfsWatchRootEntry> {
            val builder = StringBuilder()
            override fun visitEntry(file: File, entry: VfsWatchRootEntry, context: Any?): Pair<VisitResult, Any?> {
                // A filesystem root such as File("/") has an empty name, so its full path is
                // printed instead.
                val name = if (file.name != "") file.name else file.path
                // The context carries the indent depth: a null context counts as 1, and tab + 1 is
                // returned for the entries reached next, so a root gets one leading space and its
                // child gets two.
                val tab = context as? Int ?: 1
                write(name, entry, tab)
                return VisitResult.Continue to tab + 1
            }

            private fun write(name: String, entry: VfsWatchRootEntry, tab: Int) {
                for (i in 1..tab)
                    builder.append(" ")
                builder.append(name)
                if (entry.type == VfsWatchRootType.Recursive)
                    builder.append(" [Recursive]")
                if (entry.type == VfsWatchRootType.Flat)
                    builder.append(" [Flat]")
                builder.append('\n')
            }
        }

        // Only the freeze happens under the lock; the slower visit runs on the immutable copy, so
        // writers are not held up.
        val treeSnapshot = synchronized(locker) {
            tree.snapshot()
        }
        treeSnapshot.visit(visitor)
        return visitor.builder.toString()
    }

    fun snapshot(): VfsWatchPathTreeSnapshot {
        synchronized(locker) {
            val requestedFilesSnap = requestedFiles.build()
            val treeSnap = tree.snapshot()
            return VfsWatchPathTreeSnapshot(requestedFilesSnap, treeSnap)
        }
    }
}
