// Stand-in for the C/C++ platform (host): what an external build system (CMake, a compile
// database...) tells the C/C++ code model: resolve configurations, each with its sources and, per
// language, the compiler and switches.
package com.jetbrains.cidr.cpp.external.system.model

import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File

class ExternalModule(val resolveConfigurations: List<ExternalResolveConfiguration>) {
    companion object {
        /** The key of a C/C++ module among an imported project's data. */
        @JvmField
        val OC_MODULE_KEY = com.intellij.openapi.externalSystem.model.Key.create(ExternalModule::class.java, 100)
    }
}

/** [toolchainName] null means the default toolchain. */
class ExternalResolveConfiguration(
    val id: String,
    val displayName: String,
    val toolchainName: String?,
    val languageConfigurations: List<ExternalLanguageConfiguration>,
    val sourceFiles: List<ExternalSourceFile>,
)

class ExternalLanguageConfiguration(
    val languageKind: OCLanguageKind,
    val compilerKind: OCCompilerKind,
    val compilerExecutable: File,
    val compilerWorkingDir: File,
    val compilerSwitches: List<String>,
)

class ExternalSourceFile(val file: File, val languageKind: OCLanguageKind)
