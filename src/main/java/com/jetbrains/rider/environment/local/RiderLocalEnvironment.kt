package com.jetbrains.rider.environment.local

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.provider.LocalEelDescriptor
import com.intellij.platform.util.coroutines.childScope
import com.jetbrains.rider.environment.NetCoreRuntime
import com.jetbrains.rider.environment.RiderEnvironment
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

/**
 * This machine's environment: the backend's programs bundled under the IDE home, its log config,
 * the IDE's log directory, and scopes that end with the application.
 */
object RiderLocalEnvironment : RiderEnvironment {
    override val descriptor: EelDescriptor get() = LocalEelDescriptor

    /** A missing file is an error: the install is broken. */
    override fun findFileInBundledBinDir(fileName: String): Path {
        val file = getBundledBinDirectory().resolve(fileName)
        if (!Files.isRegularFile(file)) throw NoSuchFileException(file.toString(), null, "No such bundled file")
        return file
    }

    override fun getBundledBinDirectory(): Path = Path.of(PathManager.getHomePath(), "lib", "backend")

    /** A file under the bundled binaries; whether it exists is not checked. */
    fun getBundledFile(relativePath: String): File = getBundledBinDirectory().resolve(relativePath).toFile()

    /** The log config the backend starts with: a customized one where a provider gives it, else the bundled log.xml. */
    fun getLogBackendConf(): String =
        (RiderCustomBackendLogXmlPathProvider.getBackendLogXmlPath() ?: getBundledBinDirectory().resolve("log.xml")).toString()

    override fun getLogDirectory(): Path = Path.of(PathManager.getLogPath())

    override fun getRuntime(): NetCoreRuntime = LocalNetCoreRuntime

    override fun getChildScope(name: String): CoroutineScope = service<ApplicationScope>().scope.childScope(name)

    /** Holds the application's scope, which the host hands to the service. */
    @Service
    private class ApplicationScope(val scope: CoroutineScope)
}
