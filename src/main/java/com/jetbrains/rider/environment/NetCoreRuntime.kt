package com.jetbrains.rider.environment

import java.nio.file.Path

/**
 * The .NET runtime of an environment.
 */
interface NetCoreRuntime {
    /** The runtime's command line program (dotnet). */
    fun cliPath(): Path
}
