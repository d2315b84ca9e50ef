package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.project.Project
import java.io.File

/**
 * Which roots the backend asks for are watched and warmed: a file-system root is not, since that would
 * load the whole disk.
 */
class VfsWatchRootFilter(private val project: Project) {
    fun shouldWatch(rootFile: File): Boolean = rootFile.absoluteFile.parentFile != null
}
