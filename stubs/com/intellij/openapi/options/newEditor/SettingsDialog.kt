// Stand-in for the IDE platform (host): the settings dialog, real Swing. In its full form, a search
// field and the tree of pages on the left, the selected page on the right, OK, Cancel and Apply;
// it is modal unless NonModalSettingsPolicy enables non-modal settings, and the toggle for that
// shows only where the policy lets it. In its one-page form, that page with Apply and Reset as asked.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.HostNonModalSettingsPolicy
import com.intellij.openapi.options.NonModalSettingsPolicy
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * Builds the settings dialog either for one page or as a searchable tree of groups whose selection
 * shows a page; each page's component is created once, and only pages that were opened are
 * applied, reset or disposed.
 */
open class SettingsDialog : DialogWrapper {
    /** The groups of the full form; empty in the one-page form. */
    val groups: List<ConfigurableGroup>
    private val single: Configurable?
    private val showApplyButton: Boolean
    private val showResetButton: Boolean

    /** The page on show. */
    var selectedConfigurable: Configurable? = null
        private set

    val searchField = JTextField()
    val nonModalToggle = JCheckBox("Open settings in a non-modal window")
    val tree = JTree(DefaultTreeModel(DefaultMutableTreeNode()))
    private val pageHolder = JPanel(BorderLayout())
    private val components = LinkedHashMap<Configurable, JComponent?>()

    /**
     * In both one-page constructors the key is ignored, whereas the platform stores the dialog's
     * size and place under it.
     */
    constructor(project: Project?, key: String, configurable: Configurable, showApplyButton: Boolean, showResetButton: Boolean) : super(project) {
        groups = emptyList()
        single = configurable
        this.showApplyButton = showApplyButton
        this.showResetButton = showResetButton
        title = configurable.displayName
        init()
    }

    constructor(parent: Component, key: String, configurable: Configurable, showApplyButton: Boolean, showResetButton: Boolean) : super(parent) {
        groups = emptyList()
        single = configurable
        this.showApplyButton = showApplyButton
        this.showResetButton = showResetButton
        title = configurable.displayName
        init()
    }

    constructor(project: Project, groups: List<ConfigurableGroup>, configurable: Configurable?, filter: String?) : super(project) {
        this.groups = groups
        single = null
        showApplyButton = true
        showResetButton = false
        title = "Settings"
        val policy = NonModalSettingsPolicy.getInstance()
        isModal = !policy.isNonModalSettingsEnabled
        nonModalToggle.isSelected = policy.isNonModalSettingsEnabled
        nonModalToggle.isVisible = policy.isNonModalSettingsWindowSettingVisible
        nonModalToggle.addActionListener { HostNonModalSettingsPolicy.userChoice = nonModalToggle.isSelected }
        searchField.text = filter.orEmpty()
        init()
        fillTree()
        searchField.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = fillTree()
            override fun removeUpdate(e: DocumentEvent) = fillTree()
            override fun changedUpdate(e: DocumentEvent) = fillTree()
        })
        tree.addTreeSelectionListener { e -> ((e.path.lastPathComponent as DefaultMutableTreeNode).userObject as? Page)?.let { showPage(it.page) } }
        val toSelect = pageNodes().firstOrNull { it.page === configurable } ?: pageNodes().firstOrNull()
        toSelect?.let { page -> pageNode(page)?.let { tree.selectionPath = TreePath(it.path) } }
    }

    /** The pages of the tree, in order, as the search field leaves them. */
    fun pageNodes(): List<Page> = nodes().mapNotNull { it.userObject as? Page }

    private fun nodes(): List<DefaultMutableTreeNode> =
        (tree.model.root as DefaultMutableTreeNode).preorderEnumeration().toList().map { it as DefaultMutableTreeNode }

    private fun pageNode(page: Page): DefaultMutableTreeNode? = nodes().firstOrNull { it.userObject === page }

    class Page(val page: Configurable) {
        override fun toString(): String = page.displayName
    }

    private class Group(val group: ConfigurableGroup) {
        override fun toString(): String = group.displayName
    }

    private fun fillTree() {
        val text = searchField.text.trim()
        fun node(page: Configurable): DefaultMutableTreeNode? {
            val children = (page as? Configurable.Composite)?.configurables.orEmpty().mapNotNull { node(it) }
            // Only display names are matched here, whereas the platform's settings search also
            // finds pages by the text of the options on them.
            if (children.isEmpty() && !page.displayName.contains(text, ignoreCase = true)) return null
            return DefaultMutableTreeNode(Page(page)).also { n -> children.forEach(n::add) }
        }
        val root = DefaultMutableTreeNode()
        for (group in groups) {
            val children = group.configurables.mapNotNull { node(it) }
            if (children.isNotEmpty()) root.add(DefaultMutableTreeNode(Group(group)).also { n -> children.forEach(n::add) })
        }
        tree.model = DefaultTreeModel(root)
        tree.isRootVisible = false
        for (row in 0 until Int.MAX_VALUE) {
            if (row >= tree.rowCount) break
            tree.expandRow(row)
        }
    }

    private fun showPage(page: Configurable) {
        selectedConfigurable = page
        val component = components.getOrPut(page) { page.createComponent() }
        pageHolder.removeAll()
        pageHolder.add(component ?: JLabel(page.displayName), BorderLayout.CENTER)
        pageHolder.revalidate()
        pageHolder.repaint()
    }

    override fun createCenterPanel(): JComponent {
        if (single != null) {
            showPage(single)
            return pageHolder
        }
        val left = JPanel(BorderLayout()).apply {
            add(searchField, BorderLayout.NORTH)
            add(JScrollPane(tree), BorderLayout.CENTER)
            add(nonModalToggle, BorderLayout.SOUTH)
        }
        return JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, pageHolder).apply {
            preferredSize = Dimension(800, 500)
            dividerLocation = 250
        }
    }

    override fun createActions(): List<Action> = buildList {
        add(okAction)
        add(cancelAction)
        if (showApplyButton) add(action("Apply") { apply() })
        if (showResetButton) add(action("Reset") { components.keys.forEach { it.reset() } })
    }

    /** Applies each page opened whose content was changed. */
    fun apply() {
        components.keys.filter { it.isModified }.forEach { it.apply() }
    }

    override fun doOKAction() {
        apply()
        super.doOKAction()
    }

    override fun dispose() {
        components.keys.forEach { it.disposeUIResources() }
        super.dispose()
    }
}
