package com.jetbrains.cidr.meson.settings

import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings

/**
 * The settings of one linked Meson project: its profiles, the first of which it is loaded with.
 */
class MesonProjectSettings(externalProjectPath: String, profiles: List<MesonProfileSettings> = listOf(MesonProfileSettings())) :
    ExternalProjectSettings() {
    var profiles: List<MesonProfileSettings> = profiles
        private set

    init {
        this.externalProjectPath = externalProjectPath
    }

    fun profile(): MesonProfileSettings = profiles.firstOrNull() ?: MesonProfileSettings()

    override fun clone(): MesonProjectSettings = clone(profiles)

    /**
     * A copy holding [profiles] in place of these settings' profiles.
     */
    fun clone(profiles: List<MesonProfileSettings>): MesonProjectSettings = MesonProjectSettings(externalProjectPath, profiles)

    override fun toString() = "MesonProjectSettings(path=$externalProjectPath, profiles=$profiles)"
}
