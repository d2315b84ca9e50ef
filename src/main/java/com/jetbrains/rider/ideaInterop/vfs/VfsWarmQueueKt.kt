@file:JvmName("VfsWarmQueueKt")

package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.InvalidVirtualFileAccessException
import com.intellij.openapi.vfs.VirtualFile
import kotlin.collections.listOf

internal val NODE_MODULES_SINGLETON_LIST = listOf("node_modules")

internal fun warmItem(project: Project, file: VirtualFile, warmRecursive: Boolean, exclusions: List<String>) {
    if (warmRecursive) {
        VfsIterator.create(project, exclusions)?.visitChildrenRecursively(file)
    } else {
        // Loading the direct children is enough for a flat warm-up; the file may already be invalid.
        try {
            file.children
        } catch (e : InvalidVirtualFileAccessException) {}
    }
}
