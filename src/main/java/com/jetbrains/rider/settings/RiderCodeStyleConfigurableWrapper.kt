package com.jetbrains.rider.settings

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JTabbedPane

/**
 * A language's code style page: one tab for each of [tabs] (tab id to the page shown in it). Each
 * backend page it shows is found by its id, which [reSharperPagesMap] maps to the tab that holds
 * it. Code style settings are those an .editorconfig file holds.
 */
class RiderCodeStyleConfigurableWrapper(
    private val displayName: String,
    private val tabs: Map<String, Configurable>,
    val reSharperPagesMap: Map<String, String>
) : Configurable, IRiderViewModelConfigurable {
    private var tabbedPane: JTabbedPane? = null

    /** The id of the tab on show. */
    var selectedTab: String? = tabs.keys.firstOrNull()
        private set

    override val reSharperPagesId: List<String> get() = reSharperPagesMap.keys.toList()
    override val reSharperFilters: Set<String> get() = setOf("EditorConfig")

    override fun getDisplayName(): String = displayName

    fun selectTab(tabId: String) {
        val index = tabs.keys.indexOf(tabId)
        if (index < 0) return
        selectedTab = tabId
        tabbedPane?.selectedIndex = index
    }

    override fun createComponent(): JComponent {
        val pane = JTabbedPane()
        tabs.values.forEach { pane.addTab(it.displayName, it.createComponent()) }
        selectedTab?.let { pane.selectedIndex = tabs.keys.indexOf(it) }
        pane.addChangeListener { selectedTab = tabs.keys.elementAtOrNull(pane.selectedIndex) }
        tabbedPane = pane
        return pane
    }

    override fun isModified(): Boolean = tabs.values.any { it.isModified }

    override fun apply() = tabs.values.filter { it.isModified }.forEach { it.apply() }

    override fun reset() = tabs.values.forEach { it.reset() }

    override fun disposeUIResources() {
        tabs.values.forEach { it.disposeUIResources() }
        tabbedPane = null
    }
}
