package com.jetbrains.rider.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * A project's settings view model: the settings layer being edited, if one is selected. While one
 * is, the settings dialog shows only the pages that layer can hold.
 */
@Service(Service.Level.PROJECT)
class SettingsViewModelHost(val project: Project) {
    @Volatile
    var layer: SettingsLayer? = null

    companion object {
        fun getOrCreate(project: Project): SettingsViewModelHost = project.service()
    }
}

/** A settings layer, by the name it is shown under. */
class SettingsLayer(val displayName: String)
