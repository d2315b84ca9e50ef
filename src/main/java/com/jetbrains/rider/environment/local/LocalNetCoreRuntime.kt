package com.jetbrains.rider.environment.local

import com.jetbrains.rider.environment.NetCoreRuntime
import java.nio.file.Path

/**
 * The .NET runtime bundled with the IDE: `dotnet/dotnet` in the bundled programs' directory.
 */
object LocalNetCoreRuntime : NetCoreRuntime {
    override fun cliPath(): Path =
        RiderLocalEnvironment.getBundledBinDirectory().resolve("dotnet").resolve(if (System.getProperty("os.name").startsWith("Windows")) "dotnet.exe" else "dotnet")
}
