package com.jetbrains.rider.environment

import com.intellij.platform.eel.EelDescriptor
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

/**
 * A machine the IDE's .NET programs run on: where its bundled programs and logs are, the .NET
 * runtime that runs them, and a scope for what is started there.
 */
interface RiderEnvironment {
    val descriptor: EelDescriptor

    /** The file of that name in the bundled programs' directory. */
    fun findFileInBundledBinDir(fileName: String): Path

    fun getBundledBinDirectory(): Path

    fun getLogDirectory(): Path

    fun getRuntime(): NetCoreRuntime

    /** A new scope that ends when the environment's own scope does. */
    fun getChildScope(name: String): CoroutineScope
}
