/*
 * Checks how Rider builds and opens the settings dialog: the factory's forms, filtering by a
 * settings layer, opening by page id, a one-page dialog while a parent component is bound, the
 * ShowSettingsUtil overrides, failure logging and modality. Before each test, an Editor tree and a
 * Plugins wrapper are registered as project configurables, and a DialogWrapper hook records every
 * dialog instead of showing it. The hook returns Cancel by default, so no page is applied.
 * Expected page lists are in tree order and begin with "Meson", which is also the page an unknown
 * id opens.
 */
package com.jetbrains.rider.settings

import com.jetbrains.rider.lastHostEvent
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.HostNonModalSettingsPolicy
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.openapi.options.newEditor.SettingsDialog
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** A page; one with backend page ids stands for a page of the backend's. */
private open class TestPage(private val name: String, override val reSharperPagesId: List<String>? = null) : Configurable, IRiderViewModelConfigurable {
    /**
     * Counts apply calls; because isModified always returns true, an OK exit applies every page
     * that was opened.
     */
    var applied = 0
    override fun getDisplayName() = name
    override fun createComponent(): JComponent = JLabel(name)
    override fun isModified() = true
    override fun apply() { applied++ }
}

/**
 * A page with children, so the dialog nests them under it; with ids, it can also be judged as a
 * backend page.
 */
private class TestComposite(name: String, private val children: List<Configurable>, ids: List<String>? = null) : TestPage(name, ids), Configurable.Composite {
    override fun getConfigurables() = children.toTypedArray()
}

class RiderSettingsDialogTest : HostFixture() {
    private val appearance = TestPage("Appearance")
    private val inspections = TestPage("Inspection Severity", listOf("CodeInspectionPage"))
    /**
     * Two tabs keyed "tabs" and "braces", plus a map from backend page ids to those keys, so
     * opening "CSharpBracesPage" selects C# with its braces tab.
     */
    private val codeStyle = RiderCodeStyleConfigurableWrapper("C#", linkedMapOf("tabs" to TestPage("Tabs"), "braces" to TestPage("Braces")),
        mapOf("CSharpIndentPage" to "tabs", "CSharpBracesPage" to "braces"))
    /**
     * Gives the tree order Editor, Appearance, Inspection Severity, C#, which the page lists
     * check.
     */
    private val editor = TestComposite("Editor", listOf(appearance, inspections, codeStyle))
    /**
     * Has the id "preferences.plugins", so opening by page id also matches wrapper ids.
     */
    private val plugins = ConfigurableWrapper("preferences.plugins", "Plugins") { TestPage("Plugins") }
    /**
     * Every dialog the hook intercepts, in the order shown; the tests index into it.
     */
    private val shown = mutableListOf<DialogWrapper>()

    @BeforeEach
    fun addPages() {
        val point = ExtensionPointName<Configurable>(ShowSettingsUtilImpl.PROJECT_CONFIGURABLE)
        // Bound to testDisposable, so each registration is removed after the test.
        point.registerExtension(editor, testDisposable)
        point.registerExtension(plugins, testDisposable)
        // Cancel keeps pages unapplied; tests that need OK replace the hook.
        DialogWrapper.testHook = { shown.add(it); DialogWrapper.CANCEL_EXIT_CODE }
    }

    @AfterEach
    fun dropHook() {
        // Cleared so a test's hook cannot reach dialogs opened later.
        DialogWrapper.testHook = null
    }

    private fun host() = SettingsViewModelHost.getOrCreate(project)
    private val factory get() = SettingsDialogFactory.getInstance()
    private fun groups() = ShowSettingsUtilImpl.getConfigurableGroups(project, true)
    /**
     * Display names of the dialog's page nodes, in tree order.
     */
    private fun SettingsDialog.pages() = pageNodes().map { it.page.displayName }

    @Test
    fun eachFormOfTheFactoryBuildsTheDialogBoundToTheProjectsViewModel() {
        val full = factory.create(project, groups(), inspections, null) as RiderSettingsDialog
        assertSame(host(), full.viewModelHost)
        assertSame(inspections, full.selectedConfigurable)
        assertEquals(listOf("Meson", "Editor", "Appearance", "Inspection Severity", "C#", "Plugins"), full.pages())

        // One-page form: the title is the page's display name.
        val onePage = factory.create(project, "key", appearance, true, true) as RiderSettingsDialog
        assertSame(host(), onePage.viewModelHost)
        assertEquals("Appearance", onePage.title)
        val noProject = factory.create(null, "key", appearance, true, false) as RiderSettingsDialog
        // With no project, the dialog binds to the default project's host.
        assertSame(SettingsViewModelHost.getOrCreate(ProjectManager.getInstance().defaultProject), noProject.viewModelHost)

        // Over a component: outside any project window the default project's; without Apply, the host's own dialog.
        val anchored = factory.create(JPanel(), "key", appearance, true, false) as RiderSettingsDialog
        assertSame(noProject.viewModelHost, anchored.viewModelHost)
        assertFalse(factory.create(JPanel(), "key", appearance, false, false) is RiderSettingsDialog)
    }

    @Test
    fun aSelectedLayerLeavesOnlyThePagesItHolds() {
        val unfiltered = groups()
        val dialog = factory.create(project, unfiltered, null, null) as SettingsDialog
        // With no layer selected, the factory passes the very groups it was given.
        assertSame(unfiltered, dialog.groups)

        host().layer = SettingsLayer("Solution team-shared")
        val layered = factory.create(project, groups(), null, null) as SettingsDialog
        // Appearance and Plugins have no backend ids and drop out; Editor stays only to hold its
        // backend pages.
        assertEquals(listOf("Editor", "Inspection Severity", "C#"), layered.pages())
        // The kept Editor is replaced by a group that reports no changes and has no view of its
        // own.
        val kept = layered.groups.single().configurables.single() as Configurable
        assertTrue(kept is ConfigurableGroup)
        assertFalse(kept.isModified)
        assertNull(kept.createComponent(), "Editor itself is no backend page")

        host().layer = SettingsLayer(".editorconfig")
        // Under this layer Inspection Severity drops out as well, leaving Editor holding only C#.
        assertEquals(listOf("Editor", "C#"), (factory.create(project, groups(), null, null) as SettingsDialog).pages())
        // Calls the filter directly with an identity mapping.
        val leaf = RiderSettingsDialogFactory().filter(TestComposite("Empty", emptyList(), listOf("EmptyPage"))) { it }
        assertTrue(leaf is TestComposite, "a composite with no children is judged as a leaf")
    }

    @Test
    fun aPageIdOpensItsPageOrTabAndAnUnknownIdOpensTheFirstPage() {
        // Lower case still finds the page with id "CodeInspectionPage", so matching ignores case.
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "codeinspectionpage")
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "CSharpBracesPage")
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "preferences.plugins")
        // Appearance has no backend id, so it is found by its display name; "NoSuchPage" then
        // opens the first page, Meson.
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "Appearance")
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "NoSuchPage")
        assertEquals(listOf("Inspection Severity", "C#", "Plugins", "Appearance", "Meson"),
            shown.map { (it as RiderSettingsDialog).selectedConfigurable!!.displayName })
        // The backend id also switched the C# wrapper to the tab it maps to.
        assertEquals("braces", codeStyle.selectedTab)

        // A tab's id yields the wrapper holding the tab; lookup also works with no project and
        // gives null for an unknown id.
        assertSame(codeStyle, RiderShowSettingsUtilImpl.findConfigurableByPageId(project, "CSharpIndentPage"))
        assertSame(inspections, RiderShowSettingsUtilImpl.findConfigurableByPageId(null, "CodeInspectionPage"))
        assertNull(RiderShowSettingsUtilImpl.findConfigurableByPageId(project, "NoSuchPage"))
    }

    @Test
    fun aParentComponentGivesAOnePageDialogUntilItsLifetimeEnds() {
        val lifetime = LifetimeDefinition()
        // While this lifetime lives, a found page opens alone, with empty groups and its own
        // title.
        RiderShowSettingsUtilImpl.withParentComponent(lifetime, JPanel())
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "CodeInspectionPage")
        // An id that finds nothing still opens the full "Settings" dialog.
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "NoSuchPage")
        // Ending the lifetime unbinds the component, so the next call opens the full dialog again.
        lifetime.terminate()
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "CodeInspectionPage")
        val (anchored, notFound, afterwards) = shown.map { it as SettingsDialog }
        assertEquals("Inspection Severity", anchored.title)
        assertTrue(anchored.groups.isEmpty())
        assertEquals("Settings", notFound.title)
        assertEquals("Settings", afterwards.title)
    }

    @Test
    fun theOverridesOpenTheDialogAsThePlatformAsks() {
        // OK so that the opened pages are applied.
        DialogWrapper.testHook = { shown.add(it); DialogWrapper.OK_EXIT_CODE }
        val util = ShowSettingsUtil.getInstance()
        util.showSettingsDialog(project, inspections)
        util.showSettingsDialog(project, *groups().toTypedArray())
        (util as RiderShowSettingsUtilImpl).showSettingsDialog(null, "Appearance")
        assertEquals(listOf("Inspection Severity", "Meson", "Appearance"), shown.map { (it as SettingsDialog).selectedConfigurable!!.displayName })
        assertSame(host(), (shown[0] as RiderSettingsDialog).viewModelHost)
        // Only pages whose view was opened are applied; the full dialog opened at Meson, so
        // Inspection Severity was applied once.
        assertEquals(1, inspections.applied, "OK applies the pages opened")
        assertEquals("Showed dialog 'Settings'", lastHostEvent())
    }

    @Test
    fun aFailureToOpenIsLoggedAndNoDialogShows() {
        // Its view throws, so building the dialog fails before it can be shown.
        ExtensionPointName<Configurable>(ShowSettingsUtilImpl.PROJECT_CONFIGURABLE).registerExtension(object : TestPage("Broken", listOf("BrokenPage")) {
            override fun createComponent(): JComponent = throw IllegalStateException("no view model")
        }, testDisposable)
        RiderShowSettingsUtilImpl.showSettingsDialogByPageId(project, "BrokenPage")
        assertTrue(shown.isEmpty())
        // The error is logged under RiderShowSettingsUtilImpl with the exception's class and
        // message.
        assertTrue(Logger.lines.last().startsWith("ERROR [RiderShowSettingsUtilImpl] java.lang.IllegalStateException: no view model"))
    }

    @Test
    fun settingsAreModalAndTheToggleIsHidden() {
        // Asks for a non-modal dialog; restored in finally so the choice cannot leak into other
        // tests.
        HostNonModalSettingsPolicy.userChoice = true
        try {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, null as Configurable?)
        } finally {
            HostNonModalSettingsPolicy.userChoice = false
        }
        val dialog = shown.single() as SettingsDialog
        // The dialog is modal regardless of that choice, and the toggle that would change it is
        // hidden.
        assertTrue(dialog.isModal)
        assertFalse(dialog.nonModalToggle.isVisible)
    }
}
