// Stand-in for the IDE platform (host): makes the settings dialog in each of its three forms. The
// application service registered for it makes them; without one, the host's own SettingsDialog.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.Component

open class SettingsDialogFactory {
    /** A dialog editing one page. */
    open fun create(project: Project?, key: String, configurable: Configurable, showApplyButton: Boolean, showResetButton: Boolean): DialogWrapper =
        SettingsDialog(project, key, configurable, showApplyButton, showResetButton)

    /** The settings dialog: the tree of [groups], [configurable] selected, the search field holding [filter]. */
    open fun create(project: Project, groups: List<ConfigurableGroup>, configurable: Configurable?, filter: String?): DialogWrapper =
        SettingsDialog(project, groups, configurable, filter)

    /** The same, the groups given as an array. */
    fun create(project: Project, groups: Array<ConfigurableGroup>, configurable: Configurable?, filter: String?): DialogWrapper =
        create(project, groups.toList(), configurable, filter)

    /** A dialog editing one page, over the window of [parent]. */
    open fun create(parent: Component, key: String, configurable: Configurable, showApplyButton: Boolean, showResetButton: Boolean): DialogWrapper =
        SettingsDialog(parent, key, configurable, showApplyButton, showResetButton)

    companion object {
        @JvmStatic
        fun getInstance(): SettingsDialogFactory =
            ApplicationManager.getApplication().getService(SettingsDialogFactory::class.java) ?: SettingsDialogFactory()
    }
}
