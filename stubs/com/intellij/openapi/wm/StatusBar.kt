// Stand-in for the IDE platform (host): the status bar and its widgets, which plug-ins provide
// through widget factories.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import javax.swing.JComponent

interface StatusBar {
    val project: Project?
}

interface StatusBarWidget : Disposable {
    fun ID(): String
    fun install(statusBar: StatusBar) {}
}

/** A widget that is a component of its own. */
interface CustomStatusBarWidget : StatusBarWidget {
    fun getComponent(): JComponent
}

interface StatusBarWidgetFactory {
    fun getId(): String
    fun getDisplayName(): String
    fun isAvailable(project: Project): Boolean
    fun isEnabledByDefault(): Boolean
    fun createWidget(project: Project): StatusBarWidget
    fun disposeWidget(widget: StatusBarWidget)
    fun canBeEnabledOn(statusBar: StatusBar): Boolean

    companion object {
        val EP_NAME = ExtensionPointName.create<StatusBarWidgetFactory>("com.intellij.statusBarWidgetFactory")
    }
}
