// Stand-in for the C/C++ platform (host): turns the command that compiles one file into a resolve
// configuration: the first word is the compiler, found in the environment (on this machine's PATH),
// the rest its switches, less the source file, `-c` and the output.
package com.jetbrains.cidr.cpp.external.system.project.command

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.external.system.model.ExternalLanguageConfiguration
import com.jetbrains.cidr.cpp.external.system.model.ExternalResolveConfiguration
import com.jetbrains.cidr.cpp.external.system.model.ExternalSourceFile
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import kotlinx.coroutines.ensureActive
import java.io.File
import kotlin.coroutines.CoroutineContext

/** A command that compiles [file] (an absolute path) in [directory]. */
class CPPCommandObject(val directory: File, val file: File, val arguments: List<String>, val output: String? = null) {
    override fun toString() = "$directory: ${arguments.joinToString(" ")}"
}

class CPPCompilationCommandConverter(private val environment: CPPEnvironment, private val project: Project, private val coroutineContext: CoroutineContext) {
    class UnresolvedCompilerException(message: String) : Exception(message)

    /** The configuration for the command's file; null for a file that is no C-family source. */
    fun convert(command: CPPCommandObject): ExternalResolveConfiguration? {
        coroutineContext.ensureActive()
        val languageKind = CLanguageKind.fromFileName(command.file.name) ?: return null
        val compilerName = command.arguments.firstOrNull() ?: throw UnresolvedCompilerException("The command for ${command.file} is empty")
        val compiler = environment.findExecutable(compilerName, command.directory)
                       ?: throw UnresolvedCompilerException("Compiler '$compilerName' is not found in $environment")
        val switches = mutableListOf<String>()
        val rest = command.arguments.drop(1).iterator()
        for (argument in rest) {
            when {
                argument == "-c" -> {}
                argument == "-o" -> if (rest.hasNext()) rest.next()
                argument.startsWith("-o") -> {}
                !argument.startsWith("-") && File(argument).let { if (it.isAbsolute) it else File(command.directory, argument) }.normalize() == command.file -> {}
                else -> switches.add(argument)
            }
        }
        return ExternalResolveConfiguration(
            id = command.file.path,
            displayName = command.file.name,
            toolchainName = environment.toolchain.takeUnless { it.isDefault }?.name,
            languageConfigurations = listOf(ExternalLanguageConfiguration(languageKind, OCCompilerKind.fromExecutable(compiler), compiler, command.directory, switches)),
            sourceFiles = listOf(ExternalSourceFile(command.file, languageKind)),
        )
    }
}
