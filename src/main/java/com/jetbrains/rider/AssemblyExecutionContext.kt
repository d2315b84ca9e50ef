/*
 * Checks that an assembly file exists, picks the environment it should run in, and has a default
 * bundled launcher prepare launch info for it in that environment. Both create overloads end in
 * the Path version, and the File overload keeps its defaults of running on .NET Core without the
 * native launcher. The environment comes from the application's RiderEnvironments service once
 * components have loaded; otherwise only local assemblies are accepted and the local environment
 * is used.
 */
package com.jetbrains.rider

import com.intellij.diagnostic.LoadingState
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.provider.LocalEelDescriptor
import com.intellij.platform.eel.provider.getEelDescriptor
import com.jetbrains.rd.platform.util.getApplicationOrNull
import com.jetbrains.rider.environment.RiderEnvironment
import com.jetbrains.rider.environment.RiderEnvironments
import com.jetbrains.rider.environment.local.RiderLocalEnvironment
import com.jetbrains.rider.launchers.DefaultBundledAssemblyLauncher
import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

object AssemblyExecutionContext {
    suspend fun create(assemblyPath: File, vararg params: String): BundledAssemblyLauncherInfo {
        return create(assemblyPath.toPath(), params = params)
    }

    suspend fun create(
        assemblyPath: Path,
        runOnNetCore: Boolean = true,
        useNativeLauncher: Boolean = false,
        vararg params: String,
    ): BundledAssemblyLauncherInfo {
        // Missing paths and directories both fail here as NoSuchFileException, before any
        // environment lookup starts.
        if (!Files.exists(assemblyPath) || !Files.isRegularFile(assemblyPath))
            throw NoSuchFileException(assemblyPath.toString())

        // The descriptor of the assembly's own path decides which environment is picked, so an
        // assembly on another machine is prepared for that machine's environment.
        return getEnvironment(assemblyPath.getEelDescriptor())
            .let {
                DefaultBundledAssemblyLauncher(
                    assemblyPath,
                    runOnNetCore = runOnNetCore,
                    useNativeLauncher = useNativeLauncher,
                )
                    .prepareForEnvironment(it, params = params)
            }
    }

    private suspend fun getEnvironment(assemblyPathEelDescriptor: EelDescriptor): RiderEnvironment {
        // Early in startup, or with no application at all, this test is false and control falls
        // through to the local-only branch.
        if (getApplicationOrNull() != null && LoadingState.COMPONENTS_LOADED.isOccurred) {
            return ApplicationManager.getApplication()
                .service<RiderEnvironments>()
                .let {
                    it.tryInitializeAndGetEnvironmentOrThrow(assemblyPathEelDescriptor)
                }
        }

        // Without a loaded application, a non-local assembly path makes require throw
        // IllegalArgumentException.
        require(assemblyPathEelDescriptor == LocalEelDescriptor) {
            "Trying to create an Assembly Launcher for non-local assembly when there's no application loaded"
        }

        return RiderLocalEnvironment
    }
}
