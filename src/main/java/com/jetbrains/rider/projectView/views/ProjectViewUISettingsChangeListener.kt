/*
 * Reacts to a UI settings change by firing a project-model view update that asks the notified
 * updaters to recompute all node presentations for this project.
 */
package com.jetbrains.rider.projectView.views

import com.intellij.ide.ui.UISettings
import com.intellij.ide.ui.UISettingsListener
import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.ProjectModelViewUpdater

@Suppress("UnstableApiUsage")
class ProjectViewUISettingsChangeListener(private val project: Project) : UISettingsListener {
    override fun uiSettingsChanged(uiSettings: UISettings) {
        ProjectModelViewUpdater.fireUpdate(project) {viewUpdater -> viewUpdater.updateAllPresentations() }
    }
}
