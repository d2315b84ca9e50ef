// Stand-in for the C/C++ platform (host): a compile database (compile_commands.json) read into its
// command objects. Paths in it are the environment's; relative ones start at the entry's directory.
package com.jetbrains.cidr.cpp.compdb.model

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandObject
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.File

/** One entry of the database: the command, given as one string or as arguments, that compiles [file] in [directory]. */
class CompDBModelCommandObject(val directory: String, val file: String, val command: String?, val arguments: List<String>?, val output: String?) {
    /** The command as arguments, with the source file's absolute path. */
    fun toCPPCommandObject(): CPPCommandObject {
        val dir = File(directory)
        val source = File(file).let { if (it.isAbsolute) it else File(dir, file) }.normalize()
        return CPPCommandObject(dir, source, arguments ?: splitCommandLine(command.orEmpty()), output)
    }

    override fun toString() = "{directory=$directory, file=$file, ${if (arguments != null) "arguments=$arguments" else "command=$command"}}"

    companion object {
        /** Splits a shell command line into words: quotes group, a backslash takes the next character as it is. */
        @JvmStatic
        fun splitCommandLine(command: String): List<String> {
            val words = mutableListOf<String>()
            val word = StringBuilder()
            var inWord = false
            var quote: Char? = null
            var i = 0
            while (i < command.length) {
                val c = command[i]
                when {
                    c == '\\' && quote != '\'' && i + 1 < command.length -> { word.append(command[++i]); inWord = true }
                    quote != null && c == quote -> quote = null
                    quote != null -> word.append(c)
                    c == '"' || c == '\'' -> { quote = c; inWord = true }
                    c.isWhitespace() -> if (inWord) { words.add(word.toString()); word.clear(); inWord = false }
                    else -> { word.append(c); inWord = true }
                }
                i++
            }
            if (inWord) words.add(word.toString())
            return words
        }
    }
}

class CompDBModel(val commandObjects: List<CompDBModelCommandObject>) {
    companion object {
        /**
         * Reads [file]: a [CompDBModelResult.Success] with the entries that have a directory, a file and a
         * command, and a [CompDBModelResult.Failure] for each that has not. Text that is no JSON array
         * throws.
         */
        @JvmStatic
        fun createFromJson(file: VirtualFile, environment: CPPEnvironment, parentDisposable: Disposable): List<CompDBModelResult> {
            val root = ObjectMapper().readTree(file.contentsToByteArray())
            require(root != null && root.isArray) { "${file.path} holds no JSON array" }
            val failures = mutableListOf<CompDBModelResult>()
            val commands = root.mapIndexedNotNull { index, entry ->
                val directory = entry.text("directory")
                val source = entry.text("file")
                val arguments = entry.get("arguments")?.takeIf { it.isArray }?.map { it.asText() }
                val command = entry.text("command")
                if (directory == null || source == null || (arguments == null && command == null)) {
                    failures.add(CompDBModelResult.Failure("Entry $index of ${file.path} lacks a directory, a file or a command"))
                    null
                }
                else CompDBModelCommandObject(environment.toLocalPath(directory), environment.toLocalPath(source), command, arguments, entry.text("output"))
            }
            return listOf(CompDBModelResult.Success(CompDBModel(commands))) + failures
        }

        private fun JsonNode.text(field: String): String? = get(field)?.takeIf { it.isTextual }?.asText()
    }
}

sealed class CompDBModelResult {
    class Success(val model: CompDBModel) : CompDBModelResult()

    class Failure(val message: String) : CompDBModelResult()
}
