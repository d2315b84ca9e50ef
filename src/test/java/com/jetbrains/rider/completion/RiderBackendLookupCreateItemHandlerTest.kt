/*
 * Tests the handler for lookups the backend asks for. A RiderLookupCreateStep sent through
 * StandInHost's backend editor side makes the frontend show a lookup of LiveTemplateLookupItem
 * entries in a new editor. The tests then read the request lines that the backend side records, to
 * check what finishing or closing the lookup sends back. Requests land in the shared received
 * list, so waitForRequests polls that list under its lock before the asserts read it.
 */
package com.jetbrains.rider.completion

import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.FocusDegreeModel
import com.jetbrains.rd.ide.model.RiderLookupCreateStep
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.completion.patchEngine.handlers.RiderBackendLookupCreateItemHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RiderBackendLookupCreateItemHandlerTest : HostFixture() {
    /**
     * A getter, so each read fetches the backend's current list of recorded lines.
     */
    private val received get() = StandInHost.backend(project).editorSide.received

    private fun waitForRequests(count: Int) {
        // Polls every 10 ms for up to 5 s. On timeout it returns without failing, leaving the
        // caller's asserts to report the shortfall.
        val until = System.currentTimeMillis() + 5000
        while (synchronized(received) { received.count { it.startsWith("request") } } < count && System.currentTimeMillis() < until) Thread.sleep(10)
    }

    /** The backend asks for a lookup of two live templates in a new editor; it is shown. */
    private fun backendShowsLookup(focus: FocusDegreeModel = FocusDegreeModel.FOCUSED): Pair<Editor, LookupImpl> {
        val editor = FrontendTextControlHost.getInstance(project.frontendProjectSession.appSession).openEditor(project, DocumentImpl("val x = "))
        // Offset 8 is the end of "val x = ", where the lookup opens.
        editor.caretModel.moveToOffset(8)
        // Lookup id 7 comes back in the termination request. The two items have ids 1 and 2 and no
        // filter kind.
        val step = RiderLookupCreateStep(7, editor.getTextControlId()!!, listOf(CompletionItem(1, "forEach", 0), CompletionItem(2, "format", 0)), focus)
        StandInHost.backend(project).editorSide.sendPatchItem(step)
        flushEventThread()
        val lookup = LookupManager.getInstance(project).activeLookup as LookupImpl
        assertTrue(lookup.isShown)
        return editor to lookup
    }

    @Test
    fun choosingALiveTemplateSendsTheCompletionRequestAndNoTermination() {
        val (_, lookup) = backendShowsLookup()
        assertEquals(listOf("forEach", "format"), lookup.items.map { it.lookupString })
        assertTrue(lookup.items.all { it is RiderBackendLookupCreateItemHandler.LiveTemplateLookupItem })

        // Finishes on the second item, "format", which the request must name.
        lookup.finishLookup('\n', lookup.items[1])
        waitForRequests(1)
        val requests = received.filter { it.startsWith("request") }
        assertEquals(1, requests.size)
        assertTrue("RiderLiveTemplateItemCompletionRequest" in requests[0] && "lookupString = \"format\"" in requests[0], requests[0])
        assertTrue(lookup.isLookupDisposed)
    }

    @Test
    fun closingTheLookupSendsTheTerminationRequest() {
        val (_, lookup) = backendShowsLookup()
        lookup.hideLookup(true)
        waitForRequests(1)
        // Hiding the lookup sends exactly one request, the termination for lookup 7.
        assertEquals(listOf("request RdLookupTerminationRequest ( lookupId = 7 )"), received.filter { it.startsWith("request") })
    }

    @Test
    fun anUnfocusedLookupSendsNoItemAndAnotherItemTravelsAsAPatch() {
        val (_, unfocused) = backendShowsLookup(FocusDegreeModel.UNFOCUSED)
        // Finishing an unfocused lookup with Tab still sends a request, but its data is null.
        unfocused.finishLookup('\t', unfocused.items[0])
        waitForRequests(1)
        assertTrue("data = <null>" in received.last { it.startsWith("request") })

        // An item the lookup did not get from the backend: the handler writes it into the editor
        // itself and sends the change with the request; the lookup inserts nothing more.
        val (editor, lookup) = backendShowsLookup()
        // An item that does not come from the backend, added directly to the lookup.
        val own = object : LookupElement() { override val lookupString = "listOf" }
        lookup.addItem(own, CamelHumpMatcher(""))
        lookup.finishLookup('\n', own)
        waitForRequests(2)
        // "val x = " is 8 characters and "listOf" is 6, so the text ends at 14 and the caret sits
        // there.
        assertEquals("val x = listOf", editor.document.text)
        assertEquals(14, editor.caretModel.offset)
        val request = received.last { it.startsWith("request") }
        assertTrue("newText = \"listOf\"" in request && "resetUndoHistory = true" in request, request)
        // Finishing with a local item sends no termination request.
        assertFalse(received.any { it.startsWith("request RdLookupTermination") })
    }
}
