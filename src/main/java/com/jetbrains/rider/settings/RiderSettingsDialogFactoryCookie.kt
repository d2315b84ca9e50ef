package com.jetbrains.rider.settings

import com.intellij.openapi.project.Project

/** The project of the settings dialog being constructed by RiderSettingsDialogFactory; null otherwise. */
object RiderSettingsDialogFactoryCookie {
    @Volatile
    var project: Project? = null
}
