// Stand-in for the IDE platform (host): a popup holding a list to choose from, with a search field
// that filters it. Where a display is present it opens as a real window with the search field, the
// list and any preview beside it; showing it is recorded as a host event. A test's hook
// (ListPopupImpl.testHook) answers it instead of the window, working it through its list, search
// field and actions; with no hook and no display its first value is chosen.
package com.intellij.ui.popup.list

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.ui.awt.RelativePoint
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.Point
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.KeyStroke
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * [onChosen] runs for the value chosen, with the input event that chose it; the popup closes first.
 * The search field is in the window when [showSearchField] is set; typing filters the list either way.
 */
open class ListPopupImpl(
    val project: Project?,
    val title: String?,
    private val values: List<Any>,
    private val textOf: (Any) -> String,
    private val onChosen: (Any, InputEvent?) -> Unit,
    val showSearchField: Boolean,
) : ListPopup {
    private val model = DefaultListModel<Any>()
    val list = JList(model)
    val searchField = JTextField()
    private val listeners = mutableListOf<JBPopupListener>()
    private var window: JDialog? = null
    private var preview: JComponent? = null
    private var shown = false
    var isDisposed = false
        private set

    init {
        list.cellRenderer = object : DefaultListCellRenderer() {
            override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focused: Boolean): Component =
                super.getListCellRendererComponent(list, value?.let(textOf), index, selected, focused)
        }
        filter()
        searchField.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = filter()
            override fun removeUpdate(e: DocumentEvent) = filter()
            override fun changedUpdate(e: DocumentEvent) = filter()
        })
        registerAction("handleSelection", KeyEvent.VK_ENTER, 0, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) = handleSelect(true, KeyEvent(list, KeyEvent.KEY_PRESSED, e.`when`, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED))
        })
        registerAction("cancel", KeyEvent.VK_ESCAPE, 0, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) = cancel()
        })
        list.bindSelectionMoves()
    }

    /** The values whose text holds the search field's text, the first selected. */
    private fun filter() {
        val query = searchField.text.trim()
        model.clear()
        values.filter { textOf(it).contains(query, ignoreCase = true) }.forEach(model::addElement)
        if (model.size() > 0) list.selectedIndex = 0
        window?.pack()
    }

    override fun addListener(listener: JBPopupListener) {
        listeners.add(listener)
    }

    /** Runs [action] on [keyCode] with [modifiers] anywhere in the popup's window. */
    fun registerAction(name: String, keyCode: Int, modifiers: Int, action: Action) = list.bindKey(name, keyCode, modifiers, action)

    /** Chooses the selected value when [handleFinalChoices] is set; [e] is the event that chose it. */
    fun handleSelect(handleFinalChoices: Boolean, e: InputEvent?) {
        if (!handleFinalChoices) return
        val value = list.selectedValue ?: return
        StandInHost.event("Chose '${textOf(value)}' in popup '${title ?: ""}'")
        close(true)
        onChosen(value, e)
    }

    /** Puts [component] beside the list, where a preview of the selected value stands. */
    fun setPreviewComponent(component: JComponent) {
        preview = component
        window?.let { it.contentPane.add(component, BorderLayout.EAST); it.pack() }
    }

    fun show(point: RelativePoint) = open(point.getScreenPoint())

    /** Shows the popup by [editor]: the host's stand-in editors have no place on screen, so near the screen's top left. */
    fun showInBestPositionFor(editor: Editor) = open(Point(100, 100))

    private fun open(at: Point) {
        if (shown || isDisposed) return
        shown = true
        val event = LightweightWindowEvent(this)
        listeners.toList().forEach { it.beforeShown(event) }
        StandInHost.event("Showed popup '${title ?: ""}'" + (if (showSearchField) " with search field" else "") + ": " +
            (0 until model.size()).joinToString(" | ") { textOf(model[it]) })
        val hook = testHook ?: if (GraphicsEnvironment.isHeadless()) { popup: ListPopupImpl -> popup.handleSelect(true, null) } else null
        if (hook != null) return hook(this)
        val content = JPanel(BorderLayout())
        content.border = BorderFactory.createLineBorder(java.awt.Color.GRAY)
        if (showSearchField) content.add(searchField, BorderLayout.NORTH)
        content.add(JScrollPane(list).apply { preferredSize = Dimension(280, 160) }, BorderLayout.CENTER)
        preview?.let { content.add(it, BorderLayout.EAST) }
        window = JDialog().apply {
            this.title = this@ListPopupImpl.title
            isUndecorated = true
            contentPane = content
            pack()
            location = at
            isVisible = true
        }
        (if (showSearchField) searchField else list).requestFocusInWindow()
    }

    override fun cancel() = close(false)

    private fun close(ok: Boolean) {
        if (isDisposed) return
        isDisposed = true
        window?.dispose()
        window = null
        val event = LightweightWindowEvent(this, ok)
        if (shown) listeners.toList().forEach { it.onClosed(event) }
    }

    override fun isVisible() = shown && !isDisposed

    companion object {
        /** Answers each popup shown, in place of its window; with none set and no display, its first value is chosen, as dialogs are accepted. */
        var testHook: ((ListPopupImpl) -> Unit)? = null
    }
}

/** Runs [action] on [keyCode] with [modifiers] anywhere in the list's window. */
internal fun JList<*>.bindKey(name: String, keyCode: Int, modifiers: Int, action: Action) {
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, modifiers), name)
    actionMap.put(name, action)
}

/** Up and Down move the list's selection, anywhere in its window. */
internal fun JList<*>.bindSelectionMoves() {
    for ((name, step) in listOf("selectPrevious" to -1, "selectNext" to 1)) {
        bindKey(name, if (step < 0) KeyEvent.VK_UP else KeyEvent.VK_DOWN, 0, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) {
                if (model.size > 0) selectedIndex = (selectedIndex + step).coerceIn(0, model.size - 1)
            }
        })
    }
}
