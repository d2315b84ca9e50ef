/*
 * Writes a C# file with an unclosed brace, an unused local and trailing whitespace, then opens it
 * as a project. The backend's problems are fetched through the error-checker service at two
 * minimum severities, as errors only, and as syntax errors of modified text. Each problem is
 * compared as a zero-based "line:column severity text" string.
 */
package com.jetbrains.rider.ai

import com.intellij.ide.plugins.StandInHost
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.fileTypes.PsiPlainTextFileImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class RiderErrorCheckerServiceTest {
    @TempDir
    lateinit var folder: Path
    lateinit var project: Project
    /**
     * Looked up on each use, so it always belongs to the host that is running.
     */
    private val checker get() = service<RiderErrorCheckerService>()

    @BeforeEach
    fun open() {
        Files.writeString(folder.resolve("Program.cs"), "class Program\n{\n    void Run() {\n        var unused = 1;  \n        var used = 2; Use(used);\n    }\n")
        StandInHost.start()
        project = StandInHost.openProject(folder)
    }

    @AfterEach
    fun close() = StandInHost.closeProject(project)

    /**
     * Built directly over the file on disk as plain-text PSI.
     */
    private fun psi(name: String): PsiFile =
        PsiPlainTextFileImpl(SingleRootFileViewProvider(PsiManager.getInstance(project), LocalFileSystem.getInstance().findFileByPath("$folder/$name")!!, PlainTextLanguage))

    /**
     * A null result stays null, so an assertion can tell no answer from an empty list.
     */
    private fun List<Error>?.lines() = this?.map { "${it.line}:${it.column} ${it.severity} ${it.text}" }

    @Test
    fun theBackendsProblemsComeAsLinesAndColumnsWithTheirSeveritiesAtOrAboveTheMinimum() = runBlocking {
        val file = psi("Program.cs")
        // INFORMATION keeps the weak warning, WARNING drops it, and the errors-only call keeps
        // just the unclosed brace.
        assertEquals(listOf("1:0 ERROR Unclosed '{'", "3:12 WARNING Local variable 'unused' is never used", "3:23 WEAK WARNING Trailing whitespace"),
            checker.findSemanticProblems(project, file, HighlightSeverity.INFORMATION).lines())
        assertEquals(listOf("1:0 ERROR Unclosed '{'", "3:12 WARNING Local variable 'unused' is never used"),
            checker.findSemanticProblems(project, file, HighlightSeverity.WARNING).lines())
        assertEquals(listOf("1:0 ERROR Unclosed '{'"), checker.findSemanticErrors(project, file).lines())

        // The modified text is checked as the original file, and placed in the modified text.
        val modified = PsiFileFactory.getInstance(project).createFileFromText("Program.cs", PlainTextLanguage, "class Program\n{\n    string s = \"open;\n}}\n")
        assertEquals(listOf("2:15 ERROR Newline in constant", "3:1 ERROR Unexpected '}'"), checker.findSyntaxErrors(project, file, modified).lines())

    }
}
