/*
 * Maps file paths to entries, one per path component, linked by integer ids rather than object
 * references. entryMap holds each entry by id, childrenMap maps a normalized component name to a
 * map from parent id to child, and entryToNameMap holds each entry's component name. Entries are
 * immutable, so any change to an entry's children produces a new entry that update must write back
 * into entryMap, childrenMap and, for the root, the root field. A tree starts from a
 * FilePathTreeSnapshot and edits builders of its maps, and snapshot() freezes the current state
 * into a new snapshot. Lookups split a path and walk down from the root one component at a time.
 */
package com.jetbrains.rider.ideaInterop.vfs.structure

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

import java.io.File
import java.text.Normalizer

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashMapOf
import kotlinx.collections.immutable.persistentHashSetOf

// Represents a tree structure of file paths, one entry per path component.
// Critical section notice: usage of this class should be synchronized, otherwise non-atomic reads/writes may be
//  performed
class FilePathTree<T: FilePathTree.Entry>(
    snapshot : FilePathTreeSnapshot<T>,
) {

    companion object{
        /**
         * Lets callers write FilePathTree(factory) to get a tree built from an empty snapshot,
         * with that factory creating new entries.
         */
        operator fun <T: FilePathTree.Entry> invoke(entryFactory : (id: Int, parentId: Int) -> T): FilePathTree<T> {
            return FilePathTree(FilePathTreeSnapshot.empty(entryFactory))
        }
    }

    /**
     * Children are stored as ids, and withChildren returns a new entry instead of changing this
     * one; isEmpty is the subclass's own test, which removeIfEmpty consults.
     */
    abstract class Entry(
        val id: Int,
        val parentId: Int,
        val children: PersistentSet<Int> = persistentHashSetOf()
    ) {
        abstract fun isEmpty(): Boolean
        abstract fun withChildren(children: PersistentSet<Int>): Entry

    }

    private val entryFactory : (id: Int, parentId: Int) -> T = snapshot.entryFactory

    /**
     * Each created entry takes the current value and increments it, so ids are not reused in this
     * tree, even after removals.
     */
    private var nextId = snapshot.nextId
    private var root = snapshot.root
    private val childrenMap = snapshot.childrenMap.linear()
    private val entryMap = snapshot.entryMap.builder()
    private val entryToNameMap = snapshot.entryToNameMap.builder()
    private val interner = snapshot.interner.builder()

    fun snapshot(): FilePathTreeSnapshot<T> =
        FilePathTreeSnapshot(childrenMap.forked(), entryMap.build(),entryToNameMap.build(),nextId,root,interner.build(),entryFactory)


    operator fun get(file: VirtualFile): T? = getInternal(file, root, childrenMap)

    fun getNameById(id: Int) : String? = getNameByIdInternal(id, entryToNameMap)

    operator fun get(file: File): T? = getInternal(file, root, childrenMap)

    // Returns a pair of the deepest existing parent node (inclusive self) and the corresponding existing file
    fun getOrFindExistingParent(file: File): Pair<T, File> {
        val parts = FileUtil.splitPath(file.path)

        var entry = root
        for ((index, part) in parts.withIndex()) {
            val child = getChild(entry, part)
            if (child == null) {
                // We've reached a non-existent part. The parent is the highest valid node we've found.
                var existingFile = file
                // Climbs one parent per unmatched component. With three components and the first
                // missing one at index 1, it climbs twice, leaving the file for the first
                // component only; parentFile ?: existingFile stops at the top instead of becoming
                // null.
                for (i in 0 until parts.size - index) {
                    existingFile = existingFile.parentFile ?: existingFile
                }

                return entry to existingFile
            }

            entry = child
        }

        return entry to file
    }

    @Suppress("UNCHECKED_CAST")
    fun getOrCreate(file: File): T {
        val parts = FileUtil.splitPath(file.path)

        var entry = root
        for (part in parts) {
            val child = getChild(entry, part) ?: run {
                // A missing component gets a fresh id with the current entry as its parent, and
                // the remaining components of the path are then created under it.
                val newEntry = entryFactory(nextId++, entry.id)

                entryMap[newEntry.id] = newEntry

                val updatedParent = entry.withChildren(entry.children.add(newEntry.id)) as T

                // Since children are a persistentSet, we need to persist this modification
                update(updatedParent)

                // The name is normalized and interned here, while lookups normalize without
                // interning, so both produce the same key.
                val normalizedPart = part.normalize(interner)
                val map = childrenMap[normalizedPart] ?: persistentHashMapOf()
                // Siblings under different parents share one name key, and the inner map keyed by
                // parent id tells them apart.
                childrenMap[normalizedPart] = map.put(updatedParent.id, newEntry)

                entryToNameMap[newEntry.id] = normalizedPart

                newEntry
            }
            entry = child
        }

        return entry
    }


    fun update(entry: T) {
        // Update this version of the entry
        entryMap[entry.id] = entry  // Persist the update for this entry
        if (entry.id == root.id) {
            // In case we're updating the root
            root = entry
        }

        // An entry without a stored name has no childrenMap slot, so only entryMap and root are
        // refreshed for it.
        val name = entryToNameMap[entry.id] ?: return
        childrenMap[name]?.let {
            // Persist the update
            childrenMap[name] = it.put(entry.parentId, entry)
        }
    }

    fun removeIfEmpty(file: File) {
        val entry = get(file) ?: return

        removeIfEmpty(entry, file)
    }

    @Suppress("UNCHECKED_CAST")
    fun removeIfEmpty(entry: T, file: File) {
        val eid = entry.id
        if (!entryMap.containsKey(eid)) return
        if (!entry.isEmpty()) return
        // The stored version's children are checked as well, since the passed entry may be an
        // older immutable copy.
        if (entryMap[eid]?.children.orEmpty().isNotEmpty()) return

        entryMap.remove(eid)
        // The name is the one stored for the entry: file.name is empty for a drive root such as C:\.
        val normalizedName = entryToNameMap.remove(eid) ?: return

        // Remove ourselves from persistence
        childrenMap[normalizedName]?.let {
            val removed = it.remove(entry.parentId)

            // When no parent has a child of this name any more, the name key and its interned
            // string are both dropped.
            if (removed.isEmpty()) {
                childrenMap.remove(normalizedName)
                interner.remove(normalizedName)
            }
            else {
                childrenMap[normalizedName] = removed
            }
        }

        // Remove ourselves from our parent
        entryMap[entry.parentId]?.let {
            val updatedParent = it.withChildren(it.children.remove(eid)) as T

            update(updatedParent)

            // Cascade until the file we're looking for has non-null file.parentFile
            val parent = file.parentFile ?: return
            // The parent is removed only if it also passes the checks above, so the cascade stops
            // at the first ancestor that is non-empty or still has children.
            removeIfEmpty(updatedParent, parent)
        }
    }

    fun getParent(entry: T): T? = getParentInternal(entry,entryMap)

    fun getChild(entry: T, pathComponent: String): T? = getChildInternal(entry, pathComponent, childrenMap)

 }

private fun String.normalize(interner: StringInterner? ): String {
    val normalized = if (SystemInfo.isMac) {
        Normalizer.normalize(this, Normalizer.Form.NFC)
    } else if (SystemInfo.isWindows) {
        // On Windows a bare drive component such as C: gets a trailing backslash, and on macOS
        // names are put in NFC form, so differently written forms of the same name share one key.
        if (endsWith(":")) "$this\\" else this
    } else
        this

    return interner?.intern(normalized)?: normalized
}

internal fun <T : FilePathTree.Entry> getInternal(file: VirtualFile, root: T, childrenMap: Map<String, PersistentMap<Int,T>> ) = getInternal(VfsUtil.virtualToIoFile(file), root, childrenMap)

internal fun getNameByIdInternal(id: Int, entryToNameMap: Map<Int, String>) : String? = entryToNameMap[id]

internal tailrec fun <T: FilePathTree.Entry>getInternal(file: File, root: T, childrenMap: Map<String, PersistentMap<Int,T>>): T? {


    // Returns null as soon as one component has no child under the current entry.
    val parts = FileUtil.splitPath(file.path)

    var entry = root
    for (part in parts) {
        val child = getChildInternal(entry, part, childrenMap)

        entry = child ?: return null
    }

    return entry
}

internal fun <T: FilePathTree.Entry>getChildInternal(entry: T, pathComponent: String, childrenMap: Map<String, PersistentMap<Int,T>>): T? {
    // checkCanceled throws if the running progress was cancelled, so long walks can be aborted
    // between components.
    ProgressManager.checkCanceled()
    return childrenMap[pathComponent.normalize(null)]?.get(entry.id)
}

internal fun <T: FilePathTree.Entry>getParentInternal(entry: T, entryMap: Map<Int, out T>): T? {
    ProgressManager.checkCanceled()
    return entryMap[entry.parentId]
}
