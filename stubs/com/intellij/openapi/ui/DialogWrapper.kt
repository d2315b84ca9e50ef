// Stand-in for the IDE platform (host): a modal dialog around the panel a subclass builds. Where a
// display is present it shows for real; a test answers it through testAnswer, with the panel
// treated as shown meanwhile; with neither, it is accepted as it opened. OK applies the panel's
// bindings. Each answer is recorded as a host event.
package com.intellij.openapi.ui

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import com.intellij.util.ui.whileShown
import java.awt.GraphicsEnvironment
import javax.swing.JComponent
import javax.swing.JOptionPane

abstract class DialogWrapper(protected val project: Project?) {
    var title: String = ""

    var exitCode: Int = CANCEL_EXIT_CODE
        private set

    val isOK: Boolean get() = exitCode == OK_EXIT_CODE

    /** The panel createCenterPanel built; null before init. */
    var contentPanel: JComponent? = null
        private set

    protected fun init() {
        contentPanel = createCenterPanel()
    }

    protected abstract fun createCenterPanel(): JComponent?

    fun show() {
        val panel = contentPanel
        val hook = testAnswer
        val ok = when {
            hook != null -> whileShown(panel) { hook(this) }
            GraphicsEnvironment.isHeadless() -> whileShown(panel) { true }
            else -> JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION
        }
        if (ok) (panel as? DialogPanel)?.apply()
        exitCode = if (ok) OK_EXIT_CODE else CANCEL_EXIT_CODE
        StandInHost.event("Dialog '$title': ${if (ok) "OK" else "Cancel"}")
    }

    fun showAndGet(): Boolean {
        show()
        return isOK
    }

    companion object {
        const val OK_EXIT_CODE = 0
        const val CANCEL_EXIT_CODE = 1

        /** Set by a test: it may change the dialog's components, and answers true for OK. */
        @Volatile
        var testAnswer: ((DialogWrapper) -> Boolean)? = null
    }
}
