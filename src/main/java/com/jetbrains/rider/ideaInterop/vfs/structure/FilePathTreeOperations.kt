/*
 * Walks from a file or an entry toward the root of a FilePathTreeSnapshot and returns the first
 * entry that satisfies a caller's condition. The file version first climbs parent directories
 * until one is present in the snapshot. It then moves the file and the entry up together, counting
 * each step in distance.
 */
package com.jetbrains.rider.ideaInterop.vfs.structure

import java.io.File

// Recursively lookup existing parent file and its Entry from the initial file
fun <T : FilePathTree.Entry> FilePathTreeSnapshot<T>.findRecursiveToRoot(
    file: File,
    condition: (entry: T, distance: Int) -> Boolean
): Pair<T, File>? {
    var entry: T
    var distance = 0
    var cursorFile: File? = file

    while (cursorFile != null) {
        val found = get(cursorFile)
        if (found == null) {
            cursorFile = cursorFile.parentFile
            distance++

            continue
        }
        entry = found

        var cursorEntry: T? = entry
        // Distance counts levels from the original file: if that file is missing and its parent is
        // stored and matches, the condition sees distance 1.
        while (cursorEntry != null && cursorFile != null) {
            if (condition(cursorEntry, distance)) {
                return cursorEntry to cursorFile
            }

            cursorFile = cursorFile.parentFile
            cursorEntry = getParent(cursorEntry)
            distance++
        }

        // Once a stored ancestor is found, a walk that reaches the root without a match gives
        // null.
        return null
    }

    return null
}

//Find Entry, which would satisfy predicate from the initial entry
fun <T : FilePathTree.Entry> FilePathTreeSnapshot<T>.findRecursiveToRoot(
    entry: T,
    condition: (entry: T) -> Boolean
): T? {
    var cursorEntry = entry
    while (cursorEntry != null) {
        if (condition(cursorEntry)) {
            return cursorEntry
        }

        cursorEntry = getParent(cursorEntry) ?: return null
    }

    return null
}
