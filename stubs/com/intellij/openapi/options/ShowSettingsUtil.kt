// Stand-in for the IDE platform (host): what the platform calls to open the settings dialog. The
// application service registered for it does the work; without one, the host's own.
package com.intellij.openapi.options

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

abstract class ShowSettingsUtil {
    abstract fun showSettingsDialog(project: Project, vararg groups: ConfigurableGroup)

    abstract fun showSettingsDialog(project: Project, toSelect: Configurable?)

    companion object {
        @JvmStatic
        fun getInstance(): ShowSettingsUtil =
            ApplicationManager.getApplication().getService(ShowSettingsUtil::class.java) ?: ShowSettingsUtilImpl()
    }
}
