/*
 * Represents a .NET runtime by the path of its dotnet CLI on a remote machine. The factory builds
 * that path from the bundled bin directory, a platform-specific subdirectory and the platform's
 * executable name.
 */
package com.jetbrains.rider.environment.remote

import com.intellij.platform.eel.isWindows
import com.intellij.platform.eel.provider.toEelApi
import com.jetbrains.rider.environment.NetCoreRuntime
import com.jetbrains.rider.environment.local.NetCoreUtil
import com.jetbrains.rider.environment.remote.deploy.files.RemoteEnvironmentFilesManager

import java.nio.file.Path

class RemoteNetCoreRuntime(private val pathToCli: Path) : NetCoreRuntime {
    companion object {
        suspend fun create(filesManager: RemoteEnvironmentFilesManager): RemoteNetCoreRuntime {
            val descriptor = filesManager.root.descriptor
            val platform = descriptor.toEelApi().platform
            // The resulting layout is <bundled bin>/<platform id>/dotnet, so each target platform
            // gets its own runtime folder.
            val dotnetDir = filesManager.bundledBinDirectory.resolve(NetCoreUtil.getPlatformId(platform)).resolve("dotnet")
            // Windows targets need the .exe suffix, while other platforms use the bare name.
            val dotnetCli = dotnetDir.resolve(if (platform.isWindows) "dotnet.exe" else "dotnet")
            return RemoteNetCoreRuntime(dotnetCli)
        }
    }

    override fun cliPath(): Path {
        return pathToCli
    }
}
