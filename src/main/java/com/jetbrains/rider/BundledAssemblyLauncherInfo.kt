package com.jetbrains.rider

import com.intellij.execution.configurations.GeneralCommandLine
import java.nio.file.Path

/**
 * How to start a bundled assembly: the program to run, its arguments and the environment variables
 * it gets on top of those it inherits.
 */
class BundledAssemblyLauncherInfo(
    val executable: Path,
    val arguments: List<String>,
    val environment: Map<String, String>,
) {
    /** Puts the program, its arguments and its variables into [commandLine]; returns it. */
    fun fillCommandLine(commandLine: GeneralCommandLine): GeneralCommandLine {
        return commandLine
            .withExePath(executable.toString())
            .withParameters(arguments)
            .withEnvironment(environment)
    }
}
