// Stand-in for the IDE platform (host): a dialog. Its content is a real Swing panel, built by init();
// show() puts it on screen in a window of its own, modal or not. While a test sets the host's test
// hook (DialogWrapper.testHook), show() hands the dialog to the hook instead, which answers for the
// user with an exit code, the panel treated as shown meanwhile: OK applies as the OK button does
// (with the panel's bindings), any other code closes the dialog. With no display and no hook, the
// dialog is accepted as it opened.
package com.intellij.openapi.ui

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import com.intellij.util.ui.update.UiNotifyConnector
import com.intellij.util.ui.whileShown
import java.awt.GraphicsEnvironment
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dialog
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

abstract class DialogWrapper private constructor(val project: Project?, private val parentComponent: Component?) {
    protected constructor(project: Project?) : this(project, null)
    protected constructor(parent: Component) : this(null, parent)

    var title: String = ""
    var isModal: Boolean = true
    val contentPane: JComponent = JPanel(BorderLayout())
    var exitCode: Int = CANCEL_EXIT_CODE
        private set
    var isDisposed: Boolean = false
        private set

    /** The window on screen while the dialog shows there. */
    var window: JDialog? = null
        private set

    protected val okAction: Action = action("OK") { doOKAction() }
    protected val cancelAction: Action = action("Cancel") { doCancelAction() }

    protected fun action(name: String, perform: () -> Unit): Action = object : AbstractAction(name) {
        override fun actionPerformed(e: ActionEvent) = perform()
    }

    val isOK: Boolean get() = exitCode == OK_EXIT_CODE

    /** The panel createCenterPanel built; null before init. */
    var contentPanel: JComponent? = null
        private set

    protected fun init() {
        contentPanel = createCenterPanel()
        contentPanel?.let { contentPane.add(it, BorderLayout.CENTER) }
        createSouthPanel()?.let { contentPane.add(it, BorderLayout.SOUTH) }
    }

    protected abstract fun createCenterPanel(): JComponent?

    protected open fun createSouthPanel(): JComponent? =
        JPanel(FlowLayout(FlowLayout.RIGHT)).apply { createActions().forEach { add(JButton(it)) } }

    protected open fun createActions(): List<Action> = listOf(okAction, cancelAction)

    open fun doOKAction() {
        (contentPanel as? DialogPanel)?.apply()
        close(OK_EXIT_CODE)
    }

    open fun doCancelAction() = close(CANCEL_EXIT_CODE)

    fun close(exitCode: Int) {
        if (isDisposed) return
        this.exitCode = exitCode
        window?.dispose()
        dispose()
    }

    protected open fun dispose() {
        isDisposed = true
    }

    fun show() {
        StandInHost.event("Showed dialog '$title'" + if (isModal) "" else " (non-modal)")
        val hook = testHook ?: if (GraphicsEnvironment.isHeadless()) { _: DialogWrapper -> OK_EXIT_CODE } else null
        if (hook != null) {
            UiNotifyConnector.fireShown(contentPane)
            val answer = whileShown(contentPane) { hook(this) }
            if (answer == OK_EXIT_CODE) doOKAction() else close(answer)
            return
        }
        val owner = parentComponent?.let { SwingUtilities.getWindowAncestor(it) }
        val dialog = JDialog(owner, title, if (isModal) Dialog.ModalityType.APPLICATION_MODAL else Dialog.ModalityType.MODELESS)
        window = dialog
        dialog.contentPane = contentPane
        dialog.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
        dialog.addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent) = doCancelAction()
        })
        dialog.pack()
        dialog.setLocationRelativeTo(owner)
        dialog.isVisible = true
    }

    fun showAndGet(): Boolean {
        show()
        return isOK
    }

    companion object {
        const val OK_EXIT_CODE = 0
        const val CANCEL_EXIT_CODE = 1

        /** The host's test hook: while set, it answers each dialog shown, in place of the user. */
        @Volatile
        @JvmStatic
        var testHook: ((DialogWrapper) -> Int)? = null
    }
}
