// Stand-in for the IDE platform (host): the lookup of an editor. It keeps its items with their
// prefix matchers, shows those that match and pass the arranger, lets one be chosen or the lookup
// be closed, and tells its listeners. Shown after a word that goes on from its prefix, it takes
// that word as its prefix; a chosen item replaces it. Where a display is present, showing it opens
// a popup window: the list, and under it the advertiser row, which a
// LookupBottomPanelAdvertiserCustomizer may replace; the window takes the keys the advertiser
// names (Enter, Esc, Up and Down).
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupArranger
import com.intellij.codeInsight.lookup.LookupBottomPanelAdvertiserCustomizer
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupEx
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.LookupListener

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.popup.list.bindKey
import com.intellij.ui.popup.list.bindSelectionMoves
import com.jetbrains.rdclient.client.ClientProjectSession
import java.awt.BorderLayout
import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.AbstractAction
import javax.swing.BorderFactory
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingUtilities

class LookupImpl(val project: Project, override val editor: Editor, val arranger: LookupArranger, prefix: String) : LookupEx, Disposable {
    /** What is typed of the items before the caret. */
    var prefix: String = prefix
        private set

    private val added = CopyOnWriteArrayList<Pair<LookupElement, PrefixMatcher>>()
    private val listeners = CopyOnWriteArrayList<LookupListener>()

    @Volatile
    private var visible: List<LookupElement> = emptyList()

    @Volatile
    var lookupFocusDegree: LookupFocusDegree = LookupFocusDegree.FOCUSED

    @Volatile
    var isShown: Boolean = false
        private set

    @Volatile
    var isLookupDisposed: Boolean = false
        private set

    /** The session of the project the lookup's editor is in. */
    val session: ClientProjectSession? get() = project.getUserData(ClientProjectSession.KEY)

    /** The advertiser at the bottom of the popup and what stands in its place; made when the lookup is shown. */
    var bottomPanel: JComponent? = null
        private set

    private var window: JDialog? = null
    private val listModel = DefaultListModel<LookupElement>()
    private val list = JList(listModel)

    override val isFocused: Boolean get() = lookupFocusDegree == LookupFocusDegree.FOCUSED
    override val items: List<LookupElement> get() = visible

    @Volatile
    override var currentItem: LookupElement? = null

    fun addLookupListener(listener: LookupListener) {
        listeners.add(listener)
    }

    fun addItem(item: LookupElement, matcher: PrefixMatcher) {
        added.add(item to matcher)
    }

    /** Picks the visible items again, after items were added or the arranger's matcher changed. */
    fun resort(addAgain: Boolean) {
        val keepSize = LookupShrinkSuppressor.takePreventShrink(this)
        val matching = added.filter { (item, matcher) -> matcher.prefixMatches(item) && arranger.additionalMatcher.test(item) }.map { it.first }
        visible = arranger.arrange(matching)
        if (currentItem !in visible) currentItem = visible.firstOrNull()
        onEdt { refreshList(keepSize) }
    }

    fun showLookup(): Boolean {
        if (isLookupDisposed) return false
        isShown = true
        val typed = editor.document.text.substring(0, editor.caretModel.offset).takeLastWhile { it.isLetterOrDigit() || it == '_' }
        if (typed.startsWith(prefix)) prefix = typed
        resort(false)
        onEdt { createUi() }
        StandInHost.event("Lookup shown in ${editor.project?.name ?: "an editor"}")
        return true
    }

    /** Chooses [item] with [completionChar]: unless a listener objects, its text replaces the prefix. */
    fun finishLookup(completionChar: Char, item: LookupElement? = currentItem) {
        val event = LookupEvent(this, item, completionChar)
        val insert = listeners.map { it.beforeItemSelected(event) }.all { it }
        if (insert && item != null) {
            ApplicationManager.getApplication().runWriteAction(Runnable {
                val caret = editor.caretModel.offset
                val start = (caret - prefix.length).coerceAtLeast(0)
                editor.document.replaceString(start, caret, item.lookupString)
                editor.caretModel.moveToOffset(start + item.lookupString.length)
            })
        }
        listeners.forEach { it.itemSelected(event) }
        Disposer.dispose(this)
    }

    /** Closes the lookup with nothing chosen. */
    fun hideLookup(explicitly: Boolean) {
        if (isLookupDisposed) return
        val event = LookupEvent(this, null, 0.toChar())
        listeners.forEach { it.lookupCanceled(event) }
        Disposer.dispose(this)
    }

    override fun dispose() {
        isLookupDisposed = true
        onEdt { window?.dispose(); window = null }
    }

    private fun createUi() {
        if (isLookupDisposed) return
        list.cellRenderer = object : DefaultListCellRenderer() {
            override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focused: Boolean): Component =
                super.getListCellRendererComponent(list, (value as? LookupElement)?.lookupString, index, selected, focused)
        }
        refreshList(false)
        val advertiser = JLabel("Press Enter to insert, Esc to close").apply {
            border = BorderFactory.createEmptyBorder(2, 6, 2, 6)
        }
        val bottom = LookupBottomPanelAdvertiserCustomizer.EP_NAME.extensionList.firstNotNullOfOrNull { it.createAdvertiserComponent(this, advertiser) } ?: advertiser
        bottomPanel = bottom
        StandInHost.event("Lookup bottom row: " + ((bottom as? JLabel)?.text ?: bottom.components.joinToString(" | ") { (it as? ActionButton)?.presentation?.text ?: "" }))
        if (GraphicsEnvironment.isHeadless()) return
        val content = JPanel(BorderLayout())
        content.border = BorderFactory.createLineBorder(java.awt.Color.GRAY)
        content.add(JScrollPane(list), BorderLayout.CENTER)
        content.add(bottom, BorderLayout.SOUTH)
        list.addListSelectionListener { list.selectedValue?.let { currentItem = it } }
        list.bindKey("finishLookup", KeyEvent.VK_ENTER, 0, object : AbstractAction() { override fun actionPerformed(e: ActionEvent) = finishLookup('\n') })
        list.bindKey("hideLookup", KeyEvent.VK_ESCAPE, 0, object : AbstractAction() { override fun actionPerformed(e: ActionEvent) = hideLookup(true) })
        list.bindSelectionMoves()
        window = JDialog().apply {
            isUndecorated = true
            contentPane = content
            pack()
            setLocation(100, 100)
            isVisible = true
        }
        list.requestFocusInWindow()
    }

    private fun refreshList(keepSize: Boolean) {
        listModel.clear()
        visible.forEach { listModel.addElement(it) }
        list.selectedIndex = visible.indexOf(currentItem)
        window?.let { w -> if (!keepSize) w.pack() else w.validate() }
    }

    private fun onEdt(block: () -> Unit) = if (SwingUtilities.isEventDispatchThread()) block() else SwingUtilities.invokeLater(block)

    override fun toString() = "Lookup(${visible.size} of ${added.size} items)"
}
