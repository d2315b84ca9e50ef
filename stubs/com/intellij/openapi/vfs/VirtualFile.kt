// Stand-in for the IDE platform (host): files as the host sees them, and the virtual file system
// over the local disk. A local file's length is read when it is first found and again when it is
// refreshed, as the host's cache does; other kinds (such as a debugger's memory view) give their own
// text.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

abstract class VirtualFile {
    abstract val name: String

    /** The path with forward slashes. */
    abstract val path: String
    abstract val isValid: Boolean

    /** The url: the protocol, "://" and the path. */
    open val url: String get() = "${LocalFileSystem.PROTOCOL}://$path"

    open val canonicalPath: String? get() = path

    val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }

    open val length: Long get() = contentsToByteArray().size.toLong()

    open val isDirectory: Boolean get() = false
    open val parent: VirtualFile? get() = null
    open val children: Array<VirtualFile> get() = emptyArray()

    open fun findChild(name: String): VirtualFile? = null

    abstract fun contentsToText(): String

    open fun contentsToByteArray(): ByteArray = contentsToText().toByteArray()

    open fun toNioPath(): Path = throw UnsupportedOperationException("$this is not on the local disk")

    internal open fun refresh() {}

    override fun toString() = "file://$path"

    open val fileSystem: LocalFileSystem get() = LocalFileSystem.getInstance()

    /** Changes made through the VFS: its listeners hear them with the [requestor]. */
    open fun createChildData(requestor: Any?, name: String): VirtualFile = throw java.io.IOException("$this can't be changed")
    open fun rename(requestor: Any?, newName: String): Unit = throw java.io.IOException("$this can't be changed")
    open fun delete(requestor: Any?): Unit = throw java.io.IOException("$this can't be changed")

    companion object {
        const val PROP_NAME = "name"
    }
}

/** A file on this machine's disk; two for the same path are equal. */
class LocalVirtualFile internal constructor(private val nioPath: Path) : VirtualFile() {
    override val name: String get() = nioPath.fileName?.toString() ?: path
    override val path: String get() = nioPath.toString().replace(File.separatorChar, '/')
    override val isValid: Boolean get() = Files.exists(nioPath)

    @Volatile
    override var length: Long = readLength()
        private set

    override val isDirectory: Boolean get() = Files.isDirectory(nioPath)

    override val parent: VirtualFile? get() = nioPath.parent?.let { VirtualFileManager.getInstance().findFileByNioPath(it) }

    override val children: Array<VirtualFile>
        get() = if (isDirectory) Files.list(nioPath).use { s -> s.sorted().toList().mapNotNull { VirtualFileManager.getInstance().findFileByNioPath(it) }.toTypedArray() }.also { knownChildren = it.toList() }
            else if (!isValid) knownChildren.orEmpty().toTypedArray() else emptyArray()

    /** The children the VFS last listed, and the stamp it last read: what a refresh compares with the disk. */
    @Volatile
    internal var knownChildren: List<VirtualFile>? = null
    @Volatile
    internal var knownStamp: Long = readStamp()

    internal fun readStamp(): Long = if (Files.isRegularFile(nioPath)) Files.getLastModifiedTime(nioPath).toMillis() * 31 + Files.size(nioPath) else 0

    override fun createChildData(requestor: Any?, name: String): VirtualFile = VfsChanges.createChild(requestor, this, name)
    override fun rename(requestor: Any?, newName: String) = VfsChanges.rename(requestor, this, newName)
    override fun delete(requestor: Any?) = VfsChanges.delete(requestor, this)

    override fun findChild(name: String): VirtualFile? = VirtualFileManager.getInstance().findFileByNioPath(nioPath.resolve(name))

    override fun toNioPath(): Path = nioPath
    override fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)
    override fun contentsToText(): String = String(contentsToByteArray())

    override fun refresh() {
        length = readLength()
    }

    private fun readLength(): Long = if (Files.isRegularFile(nioPath)) Files.size(nioPath) else 0

    override fun equals(other: Any?) = other is LocalVirtualFile && other.nioPath == nioPath
    override fun hashCode() = nioPath.hashCode()
}

class VirtualFileManager private constructor() {
    private val files = ConcurrentHashMap<Path, VirtualFile>()

    /** The file at [path], or null when nothing is there. */
    fun findFileByNioPath(path: Path): VirtualFile? {
        val normalized = path.toAbsolutePath().normalize()
        if (!Files.exists(normalized)) return null
        return files.computeIfAbsent(normalized) { LocalVirtualFile(it) }
    }

    internal fun cachedUnder(folder: Path): List<VirtualFile> = files.entries.filter { it.key.startsWith(folder) }.map { it.value }

    internal fun forget(folder: Path) = files.keys.removeIf { it.startsWith(folder) }

    fun addAsyncFileListenerBackgroundable(listener: AsyncFileListener, parentDisposable: com.intellij.openapi.Disposable) = VfsChanges.addListener(VfsChanges.asyncListeners, listener, parentDisposable)

    fun addVirtualFileManagerListener(listener: VirtualFileManagerListener, parentDisposable: com.intellij.openapi.Disposable) = VfsChanges.addListener(VfsChanges.managerListeners, listener, parentDisposable)

    /** Compares the watched roots with the disk now, and sends the changes it finds. */
    fun syncRefresh() = VfsChanges.refresh(LocalFileSystem.getInstance().watchedRoots(), false)

    fun asyncRefresh() = VfsChanges.refresh(LocalFileSystem.getInstance().watchedRoots(), true)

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
        VfsChanges.refresh(files.filterIsInstance<LocalVirtualFile>().map { LocalFileSystem.WatchRequest(it.path, recursive) }, async)
        for (file in files.filterNotNull()) {
            if (recursive) VirtualFileManager.getInstance().cachedUnder(file.toNioPath()).forEach { it.refresh() } else file.refresh()
        }
    }

    @JvmStatic
    fun virtualToIoFile(file: VirtualFile): File = VfsUtilCore.virtualToIoFile(file)

    @JvmStatic
    fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = VirtualFileManager.getInstance().findFileByNioPath(file.toPath())

    @JvmStatic
    fun fileToUrl(file: File): String = pathToUrl(file.absolutePath.replace(File.separatorChar, '/'))

    @JvmStatic
    fun pathToUrl(path: String): String = "file://$path"
}
