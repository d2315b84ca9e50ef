/*
 * Tests the completion filter row under the "completion.filtering" registry key. When the key is
 * on, a lookup's bottom panel gets one ActionButton per FilterKindInfo, and clicking a button sets
 * that kind's Include or Exclude state, which then filters the lookup's items by their mask bits.
 * Other tests check which of three sources the Rider customizer takes its kinds from: light
 * filters, full filters or the editor's completion state. They also check that a completion at the
 * caret shows only its items' kinds, and the bit rules of FilterMask, FilterKind and the manager's
 * predicate. resetRegistry puts the key back to -1 after every test.
 */
package com.jetbrains.rider.completion

import com.intellij.codeInsight.lookup.LookupArranger
import com.intellij.ide.plugins.StandInHost
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.FilterKindInfo
import com.jetbrains.rd.ide.model.ShellIconModel
import com.jetbrains.rd.ide.completion.addItems
import com.jetbrains.rd.ui.completion.RdLookupItemBase
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.completion.filtering.CompletionFilterState
import com.jetbrains.rider.completion.filtering.CompletionFilterStateManager
import com.jetbrains.rider.completion.filtering.FilterKind
import com.jetbrains.rider.completion.filtering.FilterMask
import com.jetbrains.rider.completion.filtering.RiderLookupBottomPanelAdvertiserCustomizer
import com.jetbrains.rider.completion.filtering.StateIndicatorIcon
import com.jetbrains.rider.completion.patchEngine.CompletionSessionHolder
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.LookupBottomPanelAdvertiserCustomizer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.InputEvent
import java.nio.file.Files
import java.awt.event.MouseEvent
import javax.swing.JLabel

class CompletionFilteringTest : HostFixture() {
    /**
     * Each kind owns one bit. The third argument is the sort key the first test expects: methods
     * and keywords share 1 and so are ordered by name, and fields with 2 comes last.
     */
    private val methods = FilterKindInfo(0b001, "Methods", 1, ShellIconModel(".txt"))
    private val fields = FilterKindInfo(0b010, "Fields", 2, ShellIconModel(".cs"))
    private val keywords = FilterKindInfo(0b100, "Keywords", 1, ShellIconModel(".kw"))

    /**
     * Wraps a CompletionItem with id 0 whose mask carries the given kind bits; the filters read
     * those bits.
     */
    private class Item(name: String, mask: Int) : RdLookupItemBase(CompletionItem(0, name, mask))

    /**
     * One item per kind bit, plus "plain" with mask 0, which has no kind at all.
     */
    private val items = listOf(Item("run", 0b001), Item("count", 0b010), Item("return", 0b100), Item("plain", 0))

    /**
     * Runs after every test, so a test that sets the key to "1" or "0" does not leak that value
     * into the next one.
     */
    @AfterEach
    fun resetRegistry() = Registry.get("completion.filtering").setValue("-1")

    /**
     * Opens a frontend editor over a one-character document, so the lookup has a real editor to
     * attach to.
     */
    private fun openEditor(): Editor =
        FrontendTextControlHost.getInstance(project.frontendProjectSession.appSession).openEditor(project, DocumentImpl("x"))

    /**
     * Creates an empty lookup, shows it, then adds the four items with an empty-prefix matcher so
     * none are dropped by matching. Flushing the event thread afterwards lets the panel and the
     * visible item list settle before the caller asserts.
     */
    private fun showLookup(editor: Editor): LookupImpl {
        val lookup = LookupManager.getInstance(project).createLookup(editor, emptyArray(), "", LookupArranger.DefaultArranger()) as LookupImpl
        lookup.showLookup()
        lookup.addItems(items, CamelHumpMatcher(""))
        flushEventThread()
        return lookup
    }

    /**
     * Names of the lookup's items in their current visible order, after any filtering.
     */
    private fun names(lookup: LookupImpl) = lookup.items.map(LookupElement::lookupString)

    /**
     * Sends a mouse event at (1,1) with click count 1. The button is BUTTON3 only when the
     * modifiers are exactly the right-button mask, and BUTTON1 otherwise. Left clicks are sent as
     * MOUSE_RELEASED and right clicks as MOUSE_PRESSED.
     */
    private fun press(button: ActionButton, id: Int, modifiers: Int) =
        button.dispatchEvent(MouseEvent(button, id, 0, modifiers, 1, 1, 1, false, if (modifiers == InputEvent.BUTTON3_DOWN_MASK) MouseEvent.BUTTON3 else MouseEvent.BUTTON1))

    @Test
    fun theLookupShowsOneToggleButtonPerFilterKindThatFiltersItsItems() {
        Registry.get("completion.filtering").setValue("1")
        // Given in shuffled order, so the button order below comes from sorting, not from this
        // list.
        CompletionSessionHolder.getInstance(project.frontendProjectSession.appSession).lightFilters.value = listOf(fields, keywords, methods)
        val lookup = showLookup(openEditor())

        // Every component of the panel is cast to ActionButton; any other component fails the test
        // here.
        val buttons = lookup.bottomPanel!!.components.map { it as ActionButton }
        // By order, then by name.
        assertEquals(listOf("Keywords", "Methods", "Fields"), buttons.map { it.presentation.text })
        // With no filter set, every item shows, including "plain".
        assertEquals(listOf("run", "count", "return", "plain"), names(lookup))

        // Left click: show only methods; the icon shows the state.
        press(buttons[1], MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK)
        // Including methods (bit 0b001) keeps only "run". "plain" with mask 0 is dropped, because
        // an active include requires a shared bit.
        assertEquals(listOf("run"), names(lookup))
        assertEquals("Methods (Include)", buttons[1].presentation.text)
        assertTrue(buttons[1].presentation.icon is StateIndicatorIcon)

        // Right click: hide keywords too; a second left click turns methods off again.
        press(buttons[0], MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK)
        press(buttons[1], MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK)
        assertEquals("Keywords (Exclude)", buttons[0].presentation.text)
        assertEquals("Methods", buttons[1].presentation.text)
        // Only the keywords exclusion (0b100) is left, so every item without that bit passes:
        // "run", "count" and also "plain".
        assertEquals(listOf("run", "count", "plain"), names(lookup))
    }

    @Test
    fun thereIsNoFilterRowWhenTheFeatureIsOffOrTheLookupHasNoFilters() {
        // The Rider customizer is expected to be registered exactly once; single throws otherwise.
        val customizer = LookupBottomPanelAdvertiserCustomizer.EP_NAME.extensionList.single { it is RiderLookupBottomPanelAdvertiserCustomizer }
        val editor = openEditor()
        val lookup = LookupManager.getInstance(project).createLookup(editor, emptyArray(), "", LookupArranger.DefaultArranger())
        val holder = CompletionSessionHolder.getInstance(project.frontendProjectSession.appSession)
        holder.lightFilters.value = listOf(methods)

        // The registry's -1 needs an internal or EAP build; the stand-in host is neither.
        assertNull(customizer.createAdvertiserComponent(lookup, JLabel()))
        // An explicit "0" turns the row off, so it is still null.
        Registry.get("completion.filtering").setValue("0")
        assertNull(customizer.createAdvertiserComponent(lookup, JLabel()))
        Registry.get("completion.filtering").setValue("1")
        // With the key on and one light filter, the row holds one button.
        assertEquals(1, customizer.createAdvertiserComponent(lookup, JLabel())!!.componentCount)

        // The full filters win over the light ones, and the editor's own completion state over both.
        holder.fullFilters.value = listOf(methods, fields)
        assertEquals(2, customizer.createAdvertiserComponent(lookup, JLabel())!!.componentCount)
        editor.setCompletionStateData(CompletionStateData(listOf(methods, fields, keywords)))
        assertEquals(3, customizer.createAdvertiserComponent(lookup, JLabel())!!.componentCount)

        // Light filters still hold methods, yet once the editor state and the full filters are
        // cleared, the test expects no row at all.
        editor.setCompletionStateData(CompletionStateData.EMPTY)
        holder.fullFilters.value = emptyList()
        assertNull(customizer.createAdvertiserComponent(lookup, JLabel()))
    }

    @Test
    fun completionAtTheCaretShowsTheFilterKindsOfTheSessionTheBackendOpens() {
        Registry.get("completion.filtering").setValue("1")
        // The caret offset is the index of the prefix plus its newline, plus the prefix length, so
        // the caret sits right after the prefix. For "re", "    re\n" starts at 26, so the caret
        // is at 32; for "un" it is at 39.
        val text = "class A\n{\n    int unused;\n    re\n    un\n}\n"
        Files.writeString(folder.resolve("A.cs"), text)
        // Opens A.cs at that offset in StandInHost and runs CodeCompletion there. It then expects
        // the project's active lookup to be a LookupImpl.
        fun completeAfter(prefix: String): LookupImpl {
            StandInHost.openEditor(project, "A.cs", text.indexOf("$prefix\n") + prefix.length)
            StandInHost.performAction(project, "CodeCompletion")
            return LookupManager.getInstance(project).activeLookup as LookupImpl
        }
        val keywords = completeAfter("re")
        assertEquals(listOf("return"), names(keywords))
        assertEquals(listOf("Keywords"), keywords.bottomPanel!!.components.map { (it as ActionButton).presentation.text })
        // Items of no kind: the plain advertiser.
        val words = completeAfter("un")
        assertEquals(listOf("unused"), names(words))
        // A session whose items carry no kind gets a plain JLabel as its bottom panel instead of a
        // row of buttons.
        assertTrue(words.bottomPanel is JLabel)
        // Choosing an item replaces what was typed of it.
        words.finishLookup('\n')
        // Only the "un" line changes; the rest of the text stays as written.
        assertEquals(text.replace("    un\n", "    unused\n"), words.editor.document.text)
    }

    @Test
    fun masksMatchAnyBitButContainAllBits() {
        // 0b101 shares bit 0b001 with 0b011, so matchesKind holds; `in` needs every bit of the
        // kind, and 0b010 is missing. Adding kind 0b010 gives 0b111. excludesMask is false for
        // 0b001, which overlaps the mask, and true for the disjoint 0b010.
        val mask = FilterMask(0b101)
        assertTrue(mask.matchesKind(FilterKind(0b011)))
        assertFalse(FilterKind(0b011) in mask)
        assertTrue(FilterKind(0b100) in mask)
        assertTrue(FilterKind.Unknown in FilterKind(0b010))
        assertEquals(FilterMask(0b111), mask + FilterKind(0b010))
        assertTrue(mask.matchesMask(FilterMask(0b100)))
        assertFalse(mask.excludesMask(FilterMask(0b001)))
        assertTrue(mask.excludesMask(FilterMask(0b010)))
    }

    @Test
    fun statesMakeAPredicateThatIncludesAnyAndExcludesEvery() {
        // A fresh manager has no predicate and reports Off for any kind.
        val manager = CompletionFilterStateManager()
        assertNull(manager.createFilterPredicate())
        assertEquals(CompletionFilterState.Off, manager.getState(FilterKind(1)))

        manager.setState(FilterKind(0b001), CompletionFilterState.Include)
        manager.setState(FilterKind(0b010), CompletionFilterState.Include)
        manager.setState(FilterKind(0b100), CompletionFilterState.Exclude)
        // Includes 0b001 and 0b010 and excludes 0b100. "run" and "count" pass, "return" is
        // excluded, and "plain" fails for lacking an included bit. Mask 0b011 passes; 0b101 has an
        // included bit, but the excluded bit wins.
        val predicate = manager.createFilterPredicate()!!
        assertEquals(listOf("run", "count"), items.filter { predicate.test(it) }.map { it.lookupString })
        assertTrue(predicate.test(Item("both", 0b011)))
        assertFalse(predicate.test(Item("excluded too", 0b101)))

        // With only exclusions, items of no kind pass; items that are not protocol items have no kind.
        manager.setState(FilterKind(0b001), CompletionFilterState.Off)
        manager.setState(FilterKind(0b010), CompletionFilterState.Off)
        // Turning both includes Off leaves the exclusion alone; the predicate is still non-null.
        val excluding = manager.createFilterPredicate()!!
        assertEquals(listOf("run", "count", "plain"), items.filter { excluding.test(it) }.map { it.lookupString })
        assertTrue(excluding.test(object : LookupElement() { override val lookupString = "other" }))
    }
}
