/*
 * Declares the message-bus topic for changes to linked Meson projects, and a project-level service
 * built on that topic which holds those projects' settings.
 */
package com.jetbrains.cidr.meson.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemSettings
import com.intellij.openapi.externalSystem.settings.ExternalSystemSettingsListener
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/**
 * Told of changes to the project's linked Meson projects.
 */
interface MesonSettingsListener : ExternalSystemSettingsListener<MesonProjectSettings> {
    companion object {
        @JvmField
        val TOPIC = Topic.create("Meson settings", MesonSettingsListener::class.java)
    }
}

/**
 * The project's linked Meson projects.
 */
@Service(Service.Level.PROJECT)
class MesonSettings(project: Project) :
    AbstractExternalSystemSettings<MesonSettings, MesonProjectSettings, MesonSettingsListener>(MesonSettingsListener.TOPIC, project) {
    companion object {
        /**
         * Returns the single instance the platform keeps for this project.
         */
        @JvmStatic
        fun getInstance(project: Project): MesonSettings = project.service()
    }
}
