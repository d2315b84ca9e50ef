// Stand-in for the C/C++ platform (host): a resolve configuration of the C/C++ code model: source
// files and, per language, the compiler and switches they are compiled with.
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File

interface OCResolveConfiguration {
    val project: Project

    /** The configuration's id in the workspace, the one it was added under. */
    val uniqueId: String
    val displayName: String

    /** The source files' URLs, each with its language. */
    val sources: Map<String, OCLanguageKind>

    fun getCompilerSettings(languageKind: OCLanguageKind): OCCompilerSettings?

    interface ModifiableModel {
        val uniqueId: String

        fun addSource(url: String, languageKind: OCLanguageKind)

        fun getLanguageCompilerSettings(languageKind: OCLanguageKind): OCCompilerSettings.ModifiableModel
    }
}

data class OCCompilerSettings(val compilerKind: OCCompilerKind, val compilerExecutable: File, val compilerWorkingDir: File, val compilerSwitches: List<String>) {
    class ModifiableModel {
        internal var settings: OCCompilerSettings? = null

        fun setCompiler(kind: OCCompilerKind, executable: File, workingDir: File) {
            settings = settings?.copy(compilerKind = kind, compilerExecutable = executable, compilerWorkingDir = workingDir)
                       ?: OCCompilerSettings(kind, executable, workingDir, emptyList())
        }

        fun setCompilerSwitches(switches: List<String>) {
            settings = checkNotNull(settings) { "The compiler is set first" }.copy(compilerSwitches = switches)
        }
    }
}
