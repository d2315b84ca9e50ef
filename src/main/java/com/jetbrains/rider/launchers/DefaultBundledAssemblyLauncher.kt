package com.jetbrains.rider.launchers

import com.intellij.platform.eel.EelDescriptor
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

class DefaultBundledAssemblyLauncher {
    companion object {
        /**
         * The runtime config of [assemblyPath] in [directory]: `Name.runtimeconfig.json` for
         * `Name.exe` or `Name.dll`. With [mustExist] a missing config is an error; without, the path
         * is given as it is. [descriptor] names the environment the paths are in.
         */
        @Suppress("UNUSED_PARAMETER")
        fun getRuntimeConfig(assemblyPath: Path, directory: Path, mustExist: Boolean, descriptor: EelDescriptor): Path {
            val config = directory.resolve(assemblyPath.fileName.toString().substringBeforeLast('.') + ".runtimeconfig.json")
            if (mustExist && !Files.isRegularFile(config)) throw NoSuchFileException(config.toString())
            return config
        }
    }
}
