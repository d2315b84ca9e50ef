// Stand-in for the IDE platform (host): the files of this machine.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class LocalFileSystem private constructor() {
    /** The file at [path], or null when nothing is there. */
    fun findFileByNioFile(path: Path): VirtualFile? {
        val absolute = path.toAbsolutePath().normalize()
        if (!Files.exists(absolute)) return null
        val systemIndependent = absolute.toString().replace('\\', '/')
        return object : VirtualFile() {
            override fun getUrl() = PROTOCOL + "://" + systemIndependent
            override fun getPath() = systemIndependent
            override fun getName() = absolute.fileName?.toString() ?: systemIndependent

            override fun equals(other: Any?) = other is VirtualFile && other.url == url
            override fun hashCode() = url.hashCode()
        }
    }

    companion object {
        const val PROTOCOL = "file"
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance() = instance
    }
}
