/*
 * Checks the Search Everywhere preview finder and the usage filter the host registers, each
 * expected to be the single extension of its point. Before each test a solution is written,
 * Program.cs gets a known class, and a C# file outside any project and a text file are added. The
 * project is then opened and synced so the backend knows which files belong to it. The psi helper
 * wraps a disk file as a plain-text PSI file, so results come from the finder's own file lookup
 * rather than from a language parser.
 */
package com.jetbrains.rider.searchEverywhere

import com.intellij.find.impl.UsageInfoAdapterFilter
import com.intellij.ide.actions.searcheverywhere.SearchEverywherePreviewPrimaryUsageFinder
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.fileTypes.PsiPlainTextFileImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageInfo2UsageAdapter
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater
import com.jetbrains.rider.projectView.writeSolution
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

class RiderPreviewTest {
    @TempDir
    lateinit var folder: Path
    lateinit var project: Project
    /**
     * A getter, so the extension list is read after the host has started in open and not when the
     * test object is built.
     */
    private val finder get() = SearchEverywherePreviewPrimaryUsageFinder.EP_NAME.extensionList.single()
    /**
     * The range asserts derive their offsets from this text, so editing it moves the expected
     * numbers.
     */
    private val program = "namespace Demo\n{\n    public class Greeter\n    {\n        public void Greet() {}\n    }\n}\n"

    @BeforeEach
    fun open() {
        writeSolution(folder)
        Files.writeString(folder.resolve("App/Program.cs"), program)
        Files.writeString(folder.resolve("Scratch.cs"), "class Scratch {}\n")
        Files.writeString(folder.resolve("App/notes.txt"), "notes\n")
        StandInHost.start()
        project = StandInHost.openProject(folder)
        SwingUtilities.invokeAndWait { WorkspaceModelUpdater.getInstance(project).syncIfPossible() }
    }

    @AfterEach
    fun close() = StandInHost.closeProject(project)

    private fun psi(path: String): PsiFile =
        PsiPlainTextFileImpl(SingleRootFileViewProvider(PsiManager.getInstance(project), LocalFileSystem.getInstance().findFileByPath("$folder/$path")!!, PlainTextLanguage))

    @Test
    fun aProjectFileGetsTheBackendsRangeAndAFileOutsideTheModelAFakeElement() {
        val file = psi("App/Program.cs")
        // For a project file the usage sits on the file itself, and its range is the class name's
        // span: Greeter starts at 34, giving 34 to 41.
        val usage = finder.tryFindPrimaryUsageInfo(file)!!.first
        val greeter = program.indexOf("Greeter")
        assertSame(file, usage.element)
        assertEquals(greeter to greeter + "Greeter".length, finder.readRangeFromUsageInfo(usage))

        val scratch = psi("Scratch.cs")
        // Scratch.cs belongs to no project, so the finder makes a fake child element of the file
        // with an empty range at 0.
        val fake = finder.tryFindPrimaryUsageInfo(scratch)!!.first
        assertNotSame(scratch, fake.element)
        assertSame(scratch, fake.element!!.parent)
        assertEquals(0 to 0, finder.readRangeFromUsageInfo(fake))

        // A file the backend does not highlight gives no range, even with a usage.
        assertNull(finder.readRangeFromUsageInfo(UsageInfo(psi("App/notes.txt"), 0, 3)))
    }

    @Test
    fun aSymbolGetsAFakeElementAtItsDeclarationAndOnlyThoseShowAmongProtocolItems() {
        val file = psi("App/Program.cs")
        // The element covers the method name: Greet( starts at 68 in the text, so the range is 68
        // to 73.
        val symbol = finder.tryFindPsiElementForUsageInfo(project, ProtocolNavigationItem(project, "Greet", "Greet()", file))!!
        val greet = program.indexOf("Greet(")
        assertEquals(TextRange(greet, greet + 5), symbol.textRange)
        assertSame(file, symbol.parent)

        // A name the backend cannot place still yields an element, with an empty range and text
        // offset -1; a null third argument is accepted, but a null file or a null second argument
        // gives null, and a plain PSI file is no protocol item.
        val unknown = finder.tryFindPsiElementForUsageInfo(project, ProtocolNavigationItem(project, "Missing", null, file))!!
        assertEquals(TextRange.EMPTY_RANGE, unknown.textRange)
        assertEquals(-1, unknown.textOffset)
        assertNull(finder.tryFindPsiElementForUsageInfo(project, ProtocolNavigationItem(project, "Greet", null, null)))
        assertNull(finder.tryFindPsiElementForUsageInfo(project, ProtocolNavigationItem(project, null, "Greet", file)))
        assertNull(finder.tryFindPsiElementForUsageInfo(project, file))

        val filter = UsageInfoAdapterFilter.EP_NAME.extensionList.single()
        fun shown(element: com.intellij.psi.PsiElement) = filter.shouldShowInPreview(UsageInfo2UsageAdapter(UsageInfo(element, 0, 0)))
        // A raw protocol item is hidden from the preview, while the element resolved from one and
        // an ordinary PSI file are shown.
        assertEquals(listOf(true, false, true), listOf(shown(symbol), shown(ProtocolNavigationItem(project, "Greet", null, file)), shown(file)))
    }
}
