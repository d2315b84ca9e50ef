// Stand-in for the C/C++ platform (host): the toolchains the user has set up, and the environment
// made from one. The first toolchain is the default: this machine's, its compilers found on PATH.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.APP)
class CPPToolchains {
    class Toolchain(val name: String) {
        val isDefault: Boolean get() = getInstance().defaultToolchain === this

        override fun toString() = name
    }

    private val list = CopyOnWriteArrayList(listOf(Toolchain(DEFAULT_TOOLCHAIN_NAME)))

    val defaultToolchain: Toolchain get() = list.first()

    val toolchains: List<Toolchain> get() = list.toList()

    fun addToolchain(toolchain: Toolchain) {
        list.add(toolchain)
    }

    /** The toolchain named [name], the default one for null; null when none has that name. */
    fun getToolchainByNameOrDefault(name: String?): Toolchain? = if (name == null) defaultToolchain else list.firstOrNull { it.name == name }

    companion object {
        const val DEFAULT_TOOLCHAIN_NAME = "Default"

        @JvmStatic
        fun getInstance(): CPPToolchains = service()

        /**
         * The environment of the toolchain named [toolchainName] (the default for null), or null with
         * the reason in [problems]. With [checkIfValid], a toolchain that finds no C or C++ compiler is
         * a problem too.
         */
        @JvmStatic
        fun createCPPEnvironment(project: Project, projectDir: File?, toolchainName: String?, problems: EnvironmentProblems,
                                 checkIfValid: Boolean, progressIndicator: Any?): CPPEnvironment? {
            val toolchain = getInstance().getToolchainByNameOrDefault(toolchainName)
            if (toolchain == null) {
                problems.add("Toolchain '$toolchainName' is not found")
                return null
            }
            val environment = CPPEnvironment(toolchain)
            if (checkIfValid && listOf("cc", "c++", "gcc", "g++", "clang", "clang++").none { environment.findExecutable(it, projectDir) != null }) {
                problems.add("Toolchain '${toolchain.name}' finds no C or C++ compiler")
                return null
            }
            return environment
        }
    }
}
