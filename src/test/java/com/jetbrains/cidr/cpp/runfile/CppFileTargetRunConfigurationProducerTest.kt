/*
 * Tests canSetupConfiguration on C++ files and elements in them. It is true for a file defining a
 * top-level main and for an element inside main's body, and false otherwise. It shows modal
 * progress when called on the event thread and not when called off it.
 */
package com.jetbrains.cidr.cpp.runfile

import com.jetbrains.rider.lastHostEvent
import com.intellij.ide.plugins.StandInHost
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

/**
 * A language other than OCLanguage; files in it must be rejected.
 */
object OtherLanguage : Language("NotC")

class CppFileTargetRunConfigurationProducerTest : HostFixture() {
    /**
     * Holds decoys for main: a macro, a comment, a string and Runner::main. Only the free main(int
     * argc, char **argv) counts, and helper's definition lies outside it.
     */
    private val program = """
        #include <cstdio>
        #define main not_main
        // int main() { }
        static const char *s = "int main() {";
        int helper(int x) { return x + 1; }
        int Runner::main() { return 2; }
        int main(int argc, char **argv)
        {
          return helper(argc);
        }
        int after() { return 0; }
    """.trimIndent()

    private fun file(text: String, language: Language = OCLanguage) = PsiFileFactory.getInstance(project).createFileFromText("main.cpp", language, text)

    /** An element of [file] at the start of [text]'s occurrence [index] there. */
    private fun elementAt(file: PsiFile, text: String, index: Int = 0) = object : PsiElement {
        override fun getProject(): Project = file.project
        override fun getLanguage() = file.language
        override fun getContainingFile() = file
        override fun getText() = text
        // Walks the offsets of text's occurrences, each search starting one past the last, and
        // takes the one at index. A text not found gives -1 for index 0, and asking past the last
        // occurrence throws.
        override fun getTextOffset() = generateSequence(file.text.indexOf(text)) { file.text.indexOf(text, it + 1).takeIf { i -> i >= 0 } }.elementAt(index)
    }

    @Test
    fun isTrueForACFileThatDefinesMainAndForWhatIsInsideMain() {
        val withMain = file(program)
        val eventsBefore = StandInHost.events.size
        assertTrue(canSetupConfiguration(withMain))
        assertTrue(canSetupConfiguration(elementAt(withMain, "main(int argc")))
        assertTrue(canSetupConfiguration(elementAt(withMain, "helper(argc)")))
        // helper(int x) is helper's own definition, outside main's body, so false, while the call
        // helper(argc) inside main gives true.
        assertFalse(canSetupConfiguration(elementAt(withMain, "helper(int x)")))
        assertFalse(canSetupConfiguration(elementAt(withMain, "after")))
        assertFalse(canSetupConfiguration(null))

        // A file with no main, one with only a declaration and a call of main, and one with main
        // inside a namespace all give false.
        assertFalse(canSetupConfiguration(file(program.replace("int main(int argc, char **argv)", "int start()"))))
        assertFalse(canSetupConfiguration(file("int main(void);\nint f(void) { return main(); }\n")))
        assertFalse(canSetupConfiguration(file("namespace app { int main() { return 0; } }\n")))
        assertFalse(canSetupConfiguration(file(program, OtherLanguage)))
        assertFalse(StandInHost.events.drop(eventsBefore).any { it.startsWith("Modal progress") })
    }

    @Test
    fun searchesUnderModalProgressOnTheEventThread() {
        val withMain = file(program)
        var result = false
        // Runs the check on the event thread, where the search must go under modal progress.
        SwingUtilities.invokeAndWait { result = canSetupConfiguration(withMain) }
        assertTrue(result)
        assertEquals("Modal progress: Searching for main function", lastHostEvent())
    }
}
