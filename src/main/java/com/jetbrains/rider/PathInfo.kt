/*
 * Holds a path with the CPU kind of its machine, builds child paths under that OS's separator
 * rules, and computes an SFTP form of the path once when the object is built.
 */
package com.jetbrains.rider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteFile
import com.jetbrains.rider.util.OSKind

private val logger = Logger.getInstance(PathInfo::class.java)

data class PathInfo(val path: String, val cpuKind: CPUKind) {
    // Computed in the initializer, so each new PathInfo, including one from appendPath or copy,
    // gets its own value.
    val sftpPath: String = transformPathToSftp()

    fun appendPath(vararg folders: String): PathInfo {
        // The Windows flag from cpuKind.osKind selects the separator style RemoteFile joins with.
        val file = RemoteFile.createRemoteFile(path, cpuKind.osKind == OSKind.Windows)
        val path = folders.fold(file) { remoteFile, folder ->
            RemoteFile.createRemoteFile(remoteFile.path, folder, cpuKind.osKind == OSKind.Windows)
        }.path

        return PathInfo(path, cpuKind)
    }

    private fun transformPathToSftp(): String {
        // Paths already rooted at "/" are returned unchanged and are not logged.
        if (path.startsWith("/")) return path
        // Example: on Windows "C:\a\b" becomes "/C:/a/b", while elsewhere "home/x" becomes
        // "/home/x".
        var sftpPath = "/$path"
        if (cpuKind.osKind == OSKind.Windows) {
            sftpPath = sftpPath.replace('\\', '/')
        }
        logger.info("Path \"$path\" transformed to SFTP \"$sftpPath\"")
        return sftpPath
    }

}
