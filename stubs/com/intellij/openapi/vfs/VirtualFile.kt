// Stand-in for the IDE platform (host): a file of the virtual file system; here, a local file.
package com.intellij.openapi.vfs

import java.nio.file.Path

abstract class VirtualFile {
    abstract val name: String

    /** The path with '/' separators. */
    abstract val path: String

    abstract fun toNioPath(): Path

    override fun toString() = "file://$path"
}

class LocalFileSystem private constructor() {
    fun findFileByNioFile(file: Path): VirtualFile? {
        val absolute = file.toAbsolutePath().normalize()
        if (!java.nio.file.Files.exists(absolute)) return null
        return object : VirtualFile() {
            override val name: String get() = absolute.fileName?.toString() ?: ""
            override val path: String get() = absolute.toString().replace('\\', '/')
            override fun toNioPath(): Path = absolute
        }
    }

    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance() = instance
    }
}
