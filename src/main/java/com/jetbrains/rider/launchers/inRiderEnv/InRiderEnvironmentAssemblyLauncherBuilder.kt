package com.jetbrains.rider.launchers.inRiderEnv

import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.environment.RiderEnvironment
import java.nio.file.Path

/**
 * Builds how to start an assembly in an environment. On .NET Core the runtime's program runs the
 * assembly: `dotnet exec --runtimeconfig <config> <assembly> <arguments>`; otherwise the assembly
 * is run itself.
 */
class InRiderEnvironmentAssemblyLauncherBuilder private constructor(private val environment: RiderEnvironment) {
    private var runtimeConfig: Path? = null
    private var dotnet: Path? = null
    private var executable: Path? = null
    private val arguments = mutableListOf<String>()
    private val variables = LinkedHashMap<String, String>()

    fun runOnNetCore(runtimeConfig: Path) = apply { this.runtimeConfig = runtimeConfig }

    /** Runs on the .NET runtime bundled with the environment. */
    fun withBundledDotNet() = apply { dotnet = environment.getRuntime().cliPath() }

    fun withPathToExecutable(path: Path) = apply { executable = path }

    fun withAdditionalArguments(vararg params: String) = apply { arguments.addAll(params) }

    fun withEnvironment(environment: Map<String, String>) = apply { variables.putAll(environment) }

    fun build(): BundledAssemblyLauncherInfo {
        val assembly = checkNotNull(executable) { "No executable to run" }
        val config = runtimeConfig ?: return BundledAssemblyLauncherInfo(assembly, arguments.toList(), variables.toMap())
        val runtime = checkNotNull(dotnet) { "No .NET runtime to run $assembly on" }
        return BundledAssemblyLauncherInfo(runtime, listOf("exec", "--runtimeconfig", config.toString(), assembly.toString()) + arguments, variables.toMap())
    }

    companion object {
        fun create(environment: RiderEnvironment) = InRiderEnvironmentAssemblyLauncherBuilder(environment)
    }
}
