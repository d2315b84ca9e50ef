/*
 * Answers environment queries for a remote machine: each call resolves the descriptor to an Eel
 * API anew, then asks its exec facade to search PATH for executables or to read login-shell
 * variables.
 */
package com.jetbrains.rider.environment.remote

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.provider.toEelApi
import com.intellij.platform.eel.provider.asNioPath
import com.jetbrains.rider.environment.EnvironmentAccessor

import java.nio.file.Path

class RemoteEnvironmentAccessor(val descriptor: EelDescriptor) : EnvironmentAccessor {
    override suspend fun findExeFileInPath(fileBaseName: String): Path? {
        val eel = descriptor.toEelApi()
        val foundFiles = eel.exec.findExeFilesInPath(fileBaseName)
        // The first match wins, and the result is null when the search finds nothing.
        return foundFiles.firstOrNull()?.asNioPath()
    }

    override suspend fun getEnvironmentMap(): Map<String, String> {
        val eel = descriptor.toEelApi()
        return eel.exec.fetchLoginShellEnvVariables()
    }
}
