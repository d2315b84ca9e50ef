/*
 * Runs BreakPatchEngineAction through the host with two editors open. It checks that every
 * document and caret ends where it started, while the patches sent to the backend's editor side
 * record each round trip. The received list is shared with the protocol side, so it is cleared and
 * read only under its own lock.
 */
package com.jetbrains.rider.requests

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.editor.DocumentImpl
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BreakPatchEngineActionTest : HostFixture() {
    @Test
    fun makesRoundTripEditsInEveryOpenEditor() {
        val host = FrontendTextControlHost.getInstance(project.frontendProjectSession.appSession)
        // Caret at 2 leaves room to move it, and the text is long enough to rewrite its first two
        // characters.
        val long = host.openEditor(project, DocumentImpl("abcdef")).also { it.caretModel.moveToOffset(2) }
        // One character with the caret at its end; the action is expected to send nothing for this
        // editor.
        val short = host.openEditor(project, DocumentImpl("z")).also { it.caretModel.moveToOffset(1) }
        val received = StandInHost.backend(project).editorSide.received
        // Clearing drops whatever opening the editors sent, so only the action's patches are
        // counted.
        synchronized(received) { received.clear() }

        assertEquals("Performed BreakPatchEngineAction", StandInHost.performAction(project, "BreakPatchEngineAction"))

        assertEquals("abcdef", long.document.text)
        assertEquals(2, long.caretModel.offset)
        assertEquals("z", short.document.text)
        val patches = synchronized(received) { received.toList() }
        // The long document: caret there and back, then "ab" -> "bla" -> "ab"; the short one: its
        // caret stays at the end and its text is too short to edit.
        assertEquals(3, patches.size, patches.joinToString("\n"))
        // One caret patch carries both offsets, 3 and then back to 2.
        assertTrue("BreakCaretSync" in patches[0] && "offset = 3" in patches[0] && "offset = 2" in patches[0], patches[0])
        assertTrue("BreakDocumentSync" in patches[1] && "newText = \"bla\"" in patches[1] && "oldText = \"bla\"" in patches[1], patches[1])
        assertTrue("BreakCaretSync" in patches[2], patches[2])
    }
}
