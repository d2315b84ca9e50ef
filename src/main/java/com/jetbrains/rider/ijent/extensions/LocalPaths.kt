package com.jetbrains.rider.ijent.extensions

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdPath
import java.io.File

/** The file at this path; only a path of this machine's environment is a file here. */
fun RdPath.toFile(): File {
    InteractionContextId.getDescriptor(contextId)
    return File(value)
}

/** The file at this path as the VFS knows it, or null when nothing is there. */
fun RdPath.toVirtualFile(): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(toFile().toPath())

/** A path of this machine, as the backend names it. */
fun String.toRdPath(): RdPath = RdPath(InteractionContextId.LOCAL, File(this).path)
