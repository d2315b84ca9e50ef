// Stand-in for the C/C++ platform (host): where a toolchain's programs run; here, this machine, the
// programs found on its PATH.
package com.jetbrains.cidr.cpp.toolchains

import java.io.File
import java.nio.file.Files

class CPPEnvironment(val toolchain: CPPToolchains.Toolchain) {
    val hostMachine: HostMachine get() = HostMachine.LOCAL

    /** A path of the environment as a path of this machine: the same, for a local one. */
    fun toLocalPath(path: String): String = path

    /**
     * The executable [name] names: a path (with a slash) taken from [workingDirectory], else the first
     * on PATH; null when there is none.
     */
    fun findExecutable(name: String, workingDirectory: File?): File? {
        if (name.isEmpty()) return null
        val candidates = if ('/' in name || File.separatorChar in name) {
            listOf(File(name).let { if (it.isAbsolute || workingDirectory == null) it else File(workingDirectory, name) })
        }
        else {
            System.getenv("PATH").orEmpty().split(File.pathSeparatorChar).filter { it.isNotEmpty() }.map { File(it, name) }
        }
        return candidates.firstOrNull { Files.isRegularFile(it.toPath()) && Files.isExecutable(it.toPath()) }?.absoluteFile
    }

    override fun toString() = "CPPEnvironment(${toolchain.name})"
}
