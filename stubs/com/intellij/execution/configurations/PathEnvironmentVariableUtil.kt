// Stand-in for the IDE platform (host): finds executables on PATH.
package com.intellij.execution.configurations

import java.io.File

object PathEnvironmentVariableUtil {
    /** The first executable file of that name in the folders of PATH; null when there is none. */
    @JvmStatic
    fun findInPath(fileBaseName: String): File? =
        System.getenv("PATH").orEmpty().split(File.pathSeparatorChar).filter { it.isNotEmpty() }
            .map { File(it, fileBaseName) }
            .firstOrNull { it.isFile && it.canExecute() }
}
