// Stand-in for the IDE platform (host): files as the host sees them. A local file reads the disk;
// other kinds (such as a debugger's memory view) give their own text.
package com.intellij.openapi.vfs

import java.io.File

abstract class VirtualFile {
    abstract val name: String
    abstract val path: String
    abstract val isValid: Boolean

    val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }

    abstract fun contentsToText(): String

    override fun toString() = "VirtualFile: $path"
}

/** A file on this machine's disk; two for the same path are equal. */
class LocalVirtualFile(private val file: File) : VirtualFile() {
    override val name: String get() = file.name
    override val path: String get() = file.path
    override val isValid: Boolean get() = file.isFile

    override fun contentsToText(): String = file.readText()

    override fun equals(other: Any?) = other is LocalVirtualFile && other.file == file
    override fun hashCode() = file.hashCode()
}

object LocalFileSystem {
    @JvmStatic
    fun getInstance() = this

    fun findFileByPath(path: String): VirtualFile? = File(path).absoluteFile.takeIf { it.isFile }?.let { LocalVirtualFile(it) }
}
