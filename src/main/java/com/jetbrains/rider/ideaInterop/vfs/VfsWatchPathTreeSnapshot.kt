/*
 * Holds an immutable view of watch state: the requested paths and the watch-root tree. It answers
 * lookups by VirtualFile and can turn back into a mutable VfsWatchPathTree through builder().
 * findWatchRoot decides which entry, if any, covers a given file.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.ideaInterop.vfs.structure.FilePathTreeSnapshot
import com.jetbrains.rider.ideaInterop.vfs.structure.findRecursiveToRoot

import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf

data class VfsWatchPathTreeSnapshot(val requestedFiles: PersistentSet<String>, val tree: FilePathTreeSnapshot<VfsWatchRootEntry>) {
    fun builder(): VfsWatchPathTree = VfsWatchPathTree(this)

    fun toTreeString() =
            tree.toTreeString { if (it.type != VfsWatchRootType.None) " [${it.type}]" else "" }


    fun getEntry(file: VirtualFile) =
            tree.get(file)

    fun getChildEntry(entry: VfsWatchRootEntry, childName: String) =
            tree.getChild(entry, childName)

    /**
     * Compares against VirtualFile.path, which uses '/' separators, matching the
     * system-independent paths that VfsWatchPathTree stores.
     */
    fun containsRequestedFile(virtualFile: VirtualFile) =
            requestedFiles.contains(virtualFile.path)

    /**
     * Finds the closest entry on the way to the root that watches the file: a recursive root at any
     * distance, or a flat root at distance 0 or 1.
     */
    fun findWatchRoot(virtualFile: VirtualFile): VfsWatchRootEntry? {
        val file = VfsUtilCore.virtualToIoFile(virtualFile)
        // For a flat root at /a, both /a and /a/b match, at distances 0 and 1, but /a/b/c does
        // not; .first takes the entry out of the returned pair.
        return tree.findRecursiveToRoot(file) { entry, distance ->
            (entry.type == VfsWatchRootType.Flat && distance in arrayOf(0, 1)) || entry.type == VfsWatchRootType.Recursive
        }?.first
    }

    fun getNameById(id: Int) = tree.getNameById(id)

    companion object {
        fun empty(): VfsWatchPathTreeSnapshot {
            val requestedFiles = persistentHashSetOf<String>()
            // New tree entries start with no children and type None.
            val tree = FilePathTreeSnapshot.empty { id, parentId -> VfsWatchRootEntry(id, parentId) }
            return VfsWatchPathTreeSnapshot(requestedFiles, tree)
        }
    }
}
