package com.jetbrains.rider.daemon

import com.intellij.openapi.vfs.VirtualFile

/** Which files the backend highlights: those of the languages it reads, known by their extensions. */
object RiderHighlightingSupport {
    private val backendExtensions = setOf("cs", "vb", "fs", "fsi", "fsx", "cshtml", "razor", "xaml", "c", "cc", "cpp", "h", "hpp")

    fun isAvailable(file: VirtualFile): Boolean = file.extension?.lowercase() in backendExtensions
}
