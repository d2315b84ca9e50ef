package com.jetbrains.rider.inspections

import com.intellij.ide.PowerSaveMode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.powerSaveModeModel
import com.jetbrains.rider.projectView.solution

/**
 * Tells the project's backend whether power save mode is on, now and at each switch until the
 * project closes, so it holds back its background analysis while it is.
 */
internal fun powerSaveModeExecuteBlock(project: Project) {
    val model = project.solution.powerSaveModeModel
    model.isPowerSaveMode.set(PowerSaveMode.isEnabled())
    ApplicationManager.getApplication().messageBus.connect(project).subscribe(PowerSaveMode.TOPIC, object : PowerSaveMode.Listener {
        override fun powerSaveStateChanged() {
            model.isPowerSaveMode.set(PowerSaveMode.isEnabled())
        }
    })
}
