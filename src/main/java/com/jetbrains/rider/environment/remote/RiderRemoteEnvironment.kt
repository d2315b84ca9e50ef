/*
 * Presents a remote Rider environment through the RiderEnvironment interface by forwarding to its
 * collaborators. File and directory lookups go to the files manager, while the runtime and
 * environment accessor are returned as given. Child coroutine scopes come from the supplied scope.
 * RemoteNetCoreRuntime.create needs the files manager, so the manager is built before the runtime.
 */
package com.jetbrains.rider.environment.remote

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.util.coroutines.childScope
import com.jetbrains.rider.environment.EnvironmentAccessor
import com.jetbrains.rider.environment.NetCoreRuntime
import com.jetbrains.rider.environment.RiderEnvironment
import com.jetbrains.rider.environment.remote.deploy.files.RemoteEnvironmentFilesManager

import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

class RiderRemoteEnvironment(
        override val descriptor: EelDescriptor,
        private val scope: CoroutineScope,

        private val filesManager: RemoteEnvironmentFilesManager,
        private val runtime: RemoteNetCoreRuntime,
        private val environmentAccessor: RemoteEnvironmentAccessor): RiderEnvironment {
    override fun findFileInBundledBinDir(fileName: String): Path {
        return filesManager.findFileInBundledBinDir(fileName)
    }

    override fun getBundledBinDirectory(): Path {
        return filesManager.bundledBinDirectory
    }

    override fun getLogDirectory(): Path {
        return filesManager.logDirectory
    }

    override fun getRuntime(): NetCoreRuntime {
        return runtime
    }

    /**
     * This is not an interface override, so callers need the concrete type to reach the accessor.
     */
    fun getEnvironmentAccessor(): EnvironmentAccessor {
        return environmentAccessor
    }

    /**
     * Each call makes a new child scope under the given name, and cancelling the parent scope also
     * cancels it.
     */
    override fun getChildScope(name: String): CoroutineScope {
        return scope.childScope(name)
    }
}
