package com.jetbrains.rider.ideaInterop.vfs.structure

import java.io.File

/** What a walk over a path tree does next: go on below the entry, or skip what lies below it. */
enum class VisitResult {
    Continue,
    Stop
}

/** Visits the entries of a path tree, each with its path and the context its parent's visit gave. */
interface FilePathTreeVisitor<T : FilePathTree.Entry> {
    fun visitEntry(file: File, entry: T, context: Any?): Pair<VisitResult, Any?>
}

/** Orders the names of a path tree's entries: by their characters, as the file system spells them. */
object FilePathComponentComparator : Comparator<String> {
    override fun compare(o1: String, o2: String): Int = o1.compareTo(o2)
}
