/*
 * Holds an immutable, persistent snapshot of a path tree whose entries are keyed by numeric ids,
 * with child lookup indexed first by name and then by parent id. Lookups by VirtualFile, File,
 * child name or parent pass the snapshot's maps to shared internal helpers. builder() hands the
 * snapshot to a FilePathTree for changes. Traversal first inverts childrenMap into a
 * parent-to-names index, then recurses from the root, giving each entry and its rebuilt File to a
 * visitor or a text renderer.
 */
package com.jetbrains.rider.ideaInterop.vfs.structure

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.vfs.VirtualFile
import fleet.bifurcan.SortedMap
import java.io.File
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentHashMapOf
import kotlinx.collections.immutable.persistentMapOf

class FilePathTreeSnapshot<T : FilePathTree.Entry>(
  val childrenMap: SortedMap<String, PersistentMap<EntryId, T>>,
  val entryMap: PersistentMap<EntryId, T>,
  val entryToNameMap: PersistentMap<EntryId, String>,
  val nextId: EntryId,
  val root: T,
  val interner: StringInternerSnapshot,
  val entryFactory: (EntryId, EntryId) -> T
) {

  companion object {
    private const val RootId = 0
    fun <T : FilePathTree.Entry> empty(entryFactory: (EntryId, EntryId) -> T): FilePathTreeSnapshot<T> {
      // The root takes id 0 and -1 as its second id and maps to an empty name, so nextId starts at
      // 1.
      val root = entryFactory(RootId, RootId - 1)
      return FilePathTreeSnapshot(SortedMap(FilePathComponentComparator),
        persistentMapOf<EntryId, T>(RootId to root),
        persistentMapOf<EntryId, String>(RootId to ""), RootId + 1,
        root, StringInternerSnapshot(persistentHashMapOf()), entryFactory)
    }
  }

  fun builder(): FilePathTree<T> {
    return FilePathTree(this)
  }

  operator fun get(file: VirtualFile): T? = getInternal(file, root, childrenMap)

  fun getNameById(id: EntryId): String? {
    return getNameByIdInternal(id, entryToNameMap)
  }


  operator fun get(file: File): T? {
    return getInternal(file, root, childrenMap)
  }

  fun getChild(entry: T, pathComponent: String): T? {
    return getChildInternal(entry, pathComponent, childrenMap)
  }

  fun getParent(entry: T): T? {
    return getParentInternal(entry, entryMap)
  }

  fun visit(visitor: FilePathTreeVisitor<T>, comparator: Comparator<Pair<String, T>>? = null) {
    // This index of parent id to child names is built on every call, in childrenMap order.
    val children = HashMap<EntryId, ArrayList<String>>()
    for ((childName, entriesByParentId) in childrenMap) {
      for ((parentId) in entriesByParentId) {
        children.getOrPut(parentId) { ArrayList() }.add(childName)
      }
    }
    visitInternal(visitor, null, root, null, children, comparator)
  }

  private fun visitInternal(
    visitor: FilePathTreeVisitor<T>,
    file: File?,
    entry: T,
    context: Any?,
    allChildren: HashMap<EntryId, ArrayList<String>>,
    comparator: Comparator<Pair<String, T>>?
  ) {
    ProgressManager.checkCanceled()
    val (result, childContext) = doVisit(visitor, file, entry, context)
    // Stop prunes only this entry's subtree, and its siblings are still visited.
    if (result == VisitResult.Stop) return

    val children = mutableListOf<Pair<String, T>>()
    // An entry with no children in the index ends the recursion here.
    for (childName in (allChildren[entry.id] ?: return)) {
      val child = getChild(entry, childName)
      if (child != null) {
        children.add(childName to child)
      }
    }
    if (comparator != null) {
      children.sortWith(comparator)
    }
    for ((childName, childNode) in children) {
      // For the root's children file is null, so File(null, name) yields a relative File of just
      // the name.
      val childFile = File(file, childName)
      visitInternal(visitor, childFile, childNode, childContext, allChildren, comparator)
    }
  }

  private fun doVisit(
    visitor: FilePathTreeVisitor<T>,
    file: File?,
    entry: T,
    context: Any?,
  ): Pair<VisitResult, Any?> {
    // The root has no File, so it is never passed to the visitor and its children inherit the
    // caller's context.
    if (file == null) {
      return VisitResult.Continue to context
    }
    return visitor.visitEntry(file, entry, context)
  }

  fun toTreeString(entryLabel: (T) -> String = { "" }): String {
    val childNamesMap = HashMap<EntryId, MutableList<String>>()
    for ((childName, children) in childrenMap) {
      for ((parentId) in children) {
        childNamesMap.getOrPut(parentId) { mutableListOf() }.add(childName)
      }
    }
    return buildString {
      append("<root>")
      appendTreeChildren(root, "", childNamesMap, entryLabel)
    }
  }

  private fun StringBuilder.appendTreeChildren(
    entry: T,
    prefix: String,
    childNamesMap: Map<EntryId, List<String>>,
    entryLabel: (T) -> String,
  ) {
    val names = childNamesMap[entry.id] ?: return
    for ((index, name) in names.withIndex()) {
      val child = getChild(entry, name) ?: continue
      val isLast = index == names.size - 1
      append('\n').append(prefix)
      append(if (isLast) "└── " else "├── ")
      // The root's empty-named child prints as "/".
      append(name.ifEmpty { "/" })
      append(entryLabel(child))
      // For example, children a and b print as "├── a" and "└── b"; a's children get the prefix "│
      // " and b's get four spaces.
      appendTreeChildren(child, prefix + if (isLast) "    " else "│   ", childNamesMap, entryLabel)
    }
  }
}
