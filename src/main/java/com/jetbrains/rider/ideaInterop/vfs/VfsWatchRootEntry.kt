/*
 * Tree entry that carries a watch type. It counts as empty whenever the type is None, even if it
 * has children. Each with-method returns a new entry that keeps all other fields.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.jetbrains.rider.ideaInterop.vfs.structure.FilePathTree

import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf

class VfsWatchRootEntry(
        id: Int,
        parentId: Int,
        children: PersistentSet<Int> = persistentHashSetOf(),
        val type: VfsWatchRootType = VfsWatchRootType.None)
    : FilePathTree.Entry(id, parentId, children) {
    override fun isEmpty() = type == VfsWatchRootType.None

    override fun withChildren(children: PersistentSet<Int>) = VfsWatchRootEntry(id, parentId, children, type)

    fun withType(type: VfsWatchRootType) = VfsWatchRootEntry(id, parentId, children, type)
}
