package com.jetbrains.rider.launchers.inRiderEnv

import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.environment.RiderEnvironment

/**
 * Something that can be started in an environment: it says how, for a processor kind (by default
 * the one of the machine the IDE runs on) and the given parameters.
 */
interface CanRunInRiderEnvironment {
    suspend fun prepareForEnvironment(
        environment: RiderEnvironment,
        cpuKind: CPUKind = localCpuKind(),
        vararg params: String,
    ): BundledAssemblyLauncherInfo
}

internal fun localCpuKind(): CPUKind =
    if (System.getProperty("os.name").startsWith("Windows")) CPUKind.WindowsX64 else CPUKind.LinuxX64
