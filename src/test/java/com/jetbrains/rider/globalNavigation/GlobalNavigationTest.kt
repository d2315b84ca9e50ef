/*
 * Tests the Search Everywhere module that passes chosen protocol navigation items to the backend,
 * and the TicketDisposable lifetime helper. The first test builds the module from an action event
 * that carries the project and selects items. It then reads the requests received by the backend's
 * editor side, polling because they arrive asynchronously. It goes on to check the custom symbol
 * model and how the module behaves once disposed. The second test shows that a ticket is disposed
 * only after every parent it was prolonged to is gone.
 */
package com.jetbrains.rider.globalNavigation

import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorModule
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.ide.plugins.StandInHost
import com.intellij.ide.util.gotoByName.GotoSymbolModel2
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.Disposer
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GlobalNavigationTest : HostFixture() {
    /**
     * Waits up to 5 seconds for at least count messages starting with request, then returns all of
     * them in the order received. On timeout it returns whatever arrived, so the caller's
     * assertion fails and shows that list.
     */
    private fun requests(count: Int): List<String> {
        val received = StandInHost.backend(project).editorSide.received
        val until = System.currentTimeMillis() + 5000
        while (synchronized(received) { received.count { it.startsWith("request") } } < count && System.currentTimeMillis() < until) Thread.sleep(10)
        return synchronized(received) { received.filter { it.startsWith("request") } }
    }

    @Test
    fun theSymbolModuleRoutesProtocolItemsToTheBackendAndGivesTheSymbolModel() {
        // The data context answers the project key with the project and any other key with null.
        val event = AnActionEvent(DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }, Presentation(), "SearchEverywhere")
        val module = SearchEverywhereContributorModule.EP_NAME.extensionList.single().create(event)
        Disposer.register(testDisposable, module)

        // A selection that is not a protocol item is not handled, so the result is null.
        assertNull(module.processSelectedItem("not a protocol item", 0, "Foo"))
        // A protocol item is handled and gives true. Its request carries itemId 41,
        // searchEverywhere false and GlobalGotoSymbol.
        assertEquals(true, module.processSelectedItem(ProtocolNavigationItem(project, "Foo", "Foo", null, 41), 0, "Foo"))
        // Turning the toggle on makes later requests carry searchEverywhere = true, as the second
        // request shows.
        module.currentSearchEverywhereToggledActionChanged(object : SearchEverywhereToggleAction { override val isEverywhere = true })
        module.processSelectedItem(ProtocolNavigationItem(project, "Bar", "Bar", null, 42), 0, "Bar")
        val sent = requests(2)
        assertTrue("itemId = 41" in sent[0] && "searchEverywhere = false" in sent[0] && "GlobalGotoSymbol" in sent[0], sent[0])
        assertTrue("itemId = 42" in sent[1] && "searchEverywhere = true" in sent[1], sent[1])

        val contributor = object : AbstractGotoSEContributor(event) {}
        // Without a project, no model is created.
        assertNull(module.createCustomModel(null, contributor, null))
        val operation = Disposer.newDisposable("operation")
        // The model is tied to the operation disposable, so disposing the operation also disposes
        // the model.
        val model = module.createCustomModel(project, contributor, operation)
        assertTrue(model is GotoSymbolModel2)
        Disposer.dispose(operation)
        assertTrue(model!!.isDisposed)
        assertNull(module.createCustomModel(project, contributor, operation), "an operation that is over gets no model")

        // Once the search is over, chosen items go nowhere.
        Disposer.dispose(module)
        // After disposal a protocol item gives false rather than null.
        assertEquals(false, module.processSelectedItem(ProtocolNavigationItem(project, "Baz", "Baz", null, 43), 0, "Baz"))
        // A slash query is not treated as a command by this module.
        assertFalse(module.shouldTreatAsACommandQuery("/cmd"))
    }

    @Test
    fun aTicketLivesWhileAnyOfItsParentsLives() {
        val first = Disposer.newDisposable("first")
        val second = Disposer.newDisposable("second")
        // The ticket starts with first as its only parent.
        val ticket = TicketDisposable(first)
        var disposed = false
        Disposer.register(ticket) { disposed = true }
        // Prolonging adds second as a parent. Doing it twice with the same parent still succeeds.
        assertTrue(ticket.tryProlong(second))
        assertTrue(ticket.tryProlong(second))

        // With first gone, second still keeps the ticket and its registered child alive.
        Disposer.dispose(first)
        assertFalse(disposed)
        Disposer.dispose(second)
        assertTrue(disposed)
        // A ticket that is already disposed cannot be prolonged to a new parent.
        assertFalse(ticket.tryProlong(Disposer.newDisposable("late")))
    }
}
