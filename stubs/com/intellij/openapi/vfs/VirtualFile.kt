// Stand-in for the IDE platform (host): the virtual file system over the local disk. A file's
// length is read when it is first found and again when it is refreshed, as the host's cache does.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

class VirtualFile internal constructor(private val nioPath: Path) {
    /** The path with forward slashes. */
    val path: String get() = nioPath.toString().replace(File.separatorChar, '/')

    @Volatile
    var length: Long = readLength()
        private set

    fun toNioPath(): Path = nioPath

    val name: String get() = nioPath.fileName?.toString() ?: path

    val isDirectory: Boolean get() = Files.isDirectory(nioPath)

    val parent: VirtualFile? get() = nioPath.parent?.let { VirtualFileManager.getInstance().findFileByNioPath(it) }

    val children: Array<VirtualFile>
        get() = if (isDirectory) Files.list(nioPath).use { s -> s.sorted().toList().mapNotNull { VirtualFileManager.getInstance().findFileByNioPath(it) }.toTypedArray() } else emptyArray()

    fun findChild(name: String): VirtualFile? = VirtualFileManager.getInstance().findFileByNioPath(nioPath.resolve(name))

    fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)

    internal fun refresh() {
        length = readLength()
    }

    private fun readLength(): Long = if (Files.isRegularFile(nioPath)) Files.size(nioPath) else 0

    override fun toString() = "file://$path"
}

class VirtualFileManager private constructor() {
    private val files = ConcurrentHashMap<Path, VirtualFile>()

    /** The file at [path], or null when nothing is there. */
    fun findFileByNioPath(path: Path): VirtualFile? {
        val normalized = path.toAbsolutePath().normalize()
        if (!Files.exists(normalized)) return null
        return files.computeIfAbsent(normalized) { VirtualFile(it) }
    }

    internal fun cachedUnder(folder: Path): List<VirtualFile> = files.entries.filter { it.key.startsWith(folder) }.map { it.value }

    companion object {
        private val instance = VirtualFileManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

object VfsUtil {
    /** Reads the files again from disk (and, when [recursive], what is known below them). */
    @JvmStatic
    fun markDirtyAndRefresh(async: Boolean, recursive: Boolean, reloadChildren: Boolean, vararg files: VirtualFile?) {
        for (file in files.filterNotNull()) {
            if (recursive) VirtualFileManager.getInstance().cachedUnder(file.toNioPath()).forEach { it.refresh() } else file.refresh()
        }
    }

    @JvmStatic
    fun fileToUrl(file: File): String = pathToUrl(file.absolutePath.replace(File.separatorChar, '/'))

    @JvmStatic
    fun pathToUrl(path: String): String = "file://$path"
}
