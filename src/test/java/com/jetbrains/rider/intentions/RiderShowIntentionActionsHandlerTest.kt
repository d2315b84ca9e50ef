/*
 * Drives the Alt+Enter handler against the backend run by StandInHost, and checks the host events
 * it causes rather than the screen. open writes a C# file, creates an editor with the caret placed
 * after a given snippet, and sets a popup test hook so that popups stay open. events runs an
 * action on the event thread and returns only the events it added. press fires the action bound to
 * a key stroke on a popup's list. The tests cover the backend menu with preview and a nested item,
 * an empty menu, the registry switches, and the platform popup used when no IdeBackend is
 * registered.
 */
package com.jetbrains.rider.intentions

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileImpl
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.intentions.altEnter.RiderPopupMenuController
import com.jetbrains.rider.intentions.altEnter.RiderShowIntentionActionsHandler
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.nio.file.Files
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

class RiderShowIntentionActionsHandlerTest : HostFixture() {
    private val handler = RiderShowIntentionActionsHandler()
    /**
     * Line three ends in two spaces, so the trailing-whitespace item has something to remove, and
     * 255 gives the number conversions a target.
     */
    private val text = "class Program\n{\n    int Size = 255;  \n\n}\n"

    @AfterEach
    fun chooseInPopupsAgain() {
        // Setting the hook back to null lets popups choose as usual for later tests.
        ListPopupImpl.testHook = null
    }

    private fun open(caretAfter: String): Pair<Editor, PsiFile> {
        // The popups stay open, to be worked through their list and search field.
        ListPopupImpl.testHook = {}
        Files.writeString(folder.resolve("Program.cs"), text)
        // The file is found by its string path, and the document comes from the file document
        // manager, so edits show up in editor.document.
        val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath("$folder/Program.cs")!!)!!
        val editor = EditorFactory.getInstance().createEditor(document, project)
        // The caret goes right after the snippet: after "= 25" it sits between the two 5s of 255,
        // and after "255;  \n" it sits at the start of the blank line.
        editor.caretModel.moveToOffset(text.indexOf(caretAfter) + caretAfter.length)
        // The file is built with the plain text language, which is why the previews read
        // PLAIN_TEXT.
        return editor to PsiFileImpl(project, "Program.cs", PlainTextLanguage, document)
    }

    /** The host events [action] makes, run on the event thread as the popups' own are. */
    private fun events(action: () -> Unit): List<String> {
        val before = synchronized(StandInHost.events) { StandInHost.events.size }
        SwingUtilities.invokeAndWait(action)
        // Only events added since the count was taken are kept; background progress and periodic
        // refresh lines come from unrelated activity and are dropped.
        return synchronized(StandInHost.events) { StandInHost.events.drop(before) }.filter { !it.startsWith("Background progress") && !it.startsWith("Periodic refresh") }
    }

    /**
     * Finds the action the list binds to the key stroke when focused, and runs it with a synthetic
     * event, so no real keyboard input is needed.
     */
    private fun ListPopupImpl.press(keyCode: Int, modifiers: Int) =
        list.actionMap[list.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)[KeyStroke.getKeyStroke(keyCode, modifiers)]]
            .actionPerformed(ActionEvent(list, ActionEvent.ACTION_PERFORMED, null))

    @Test
    fun altEnterShowsTheBackendsMenuAtTheCaretWithPreviewAndRunsTheItemChosenInItsNestedMenu() {
        val (editor, file) = open("= 25")
        // The bulb stays while the handler runs, and the menu is the backend's for the number and the line.
        assertEquals(listOf(
            "Intention preview: Program.cs (PLAIN_TEXT): -     int Size = 255;   | +     int Size = 0xFF;  ",
            "Showed popup '' with search field: Convert to hexadecimal | Remove trailing whitespace | Comment line"),
            events { handler.invoke(project, editor, file) })

        lateinit var menu: RiderPopupMenuController.PopupMenu
        // Runs through events so the popup is built on the event thread; its events are not
        // checked.
        events { menu = handler.createAndShowPopup(project, editor, file, null, null, true)!! }
        val previews = events { menu.popup.searchField.text = "whitespace" }
        // Filtering to the whitespace item moves the preview to it: the last preview shows the
        // line with its trailing spaces removed.
        assertEquals("Intention preview: Program.cs (PLAIN_TEXT): -     int Size = 255;   | +     int Size = 255;", previews.last())

        // Alt+Enter on an item opens its nested menu; Enter there runs the nested item on the document.
        SwingUtilities.invokeAndWait {
            menu.popup.searchField.text = "hex"
            // With the search on hex, Alt+Enter opens the nested menu of the conversion item
            // instead of running it.
            menu.popup.press(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK)
        }
        val nested = menu.nested!!
        // Opening the nested menu disposes of the outer popup.
        assertTrue(menu.popup.isDisposed)
        assertEquals("Convert to binary", nested.popup.list.selectedValue.toString())
        SwingUtilities.invokeAndWait { nested.popup.press(KeyEvent.VK_ENTER, 0) }
        // Enter runs the first nested item, which writes 255 in binary as 0b11111111.
        assertEquals(text.replace("255", "0b11111111"), editor.document.text)
    }

    @Test
    fun noItemsShowNothingAndTheSearchFieldAndPreviewFollowTheRegistry() {
        val (editor, file) = open("255;  \n")
        // At the end of the blank line there are no items, so no popup is returned and no event is
        // sent.
        assertEquals(emptyList<String>(), events { assertNull(handler.createAndShowPopup(project, editor, file, null, null, true)) })

        editor.caretModel.moveToOffset(text.indexOf("Size"))
        Registry.get("rider.altEnter.search.field.show").setValue(false)
        Registry.get("rider.intention.preview").setValue(false)
        try {
            // With both keys off, the popup is shown without a search field and no preview event
            // appears.
            assertEquals(listOf("Showed popup '': Remove trailing whitespace | Comment line"),
                events { handler.createAndShowPopup(project, editor, file, null, null, true) })
        } finally {
            // The keys are restored in finally, so a failure does not leave the registry changed
            // for other tests.
            Registry.get("rider.altEnter.search.field.show").setValue(true)
            Registry.get("rider.intention.preview").setValue(true)
        }
    }

    @Test
    fun withNoBackendTheHandlerFallsBackToThePlatformPopup() {
        // Removes the IdeBackend project service from the plugin descriptor, so the restarted host
        // runs without a backend.
        val xml = javaClass.classLoader.getResource("META-INF/plugin.xml")!!.readText()
            .replace(Regex("""<projectService serviceInterface="com.jetbrains.rdclient.services.IdeBackend"[^>]*/>"""), "")
        val noBackend = folder.resolve("no-backend-plugin.xml").also { Files.writeString(it, xml) }
        StandInHost.closeProject(project)
        StandInHost.start(noBackend.toUri().toURL())
        // The fixture's project is replaced, since the old one was closed with the old host.
        project = StandInHost.openProject(folder)
        val (editor, file) = open("= 25")
        // The platform popup is placed at the caret: the offset of "= 25" plus 4.
        assertEquals(listOf("Platform intention popup at offset ${text.indexOf("= 25") + 4}: No context actions available at this location"),
            events { assertNull(handler.createAndShowPopup(project, editor, file, null, null, true)) })
    }
}
