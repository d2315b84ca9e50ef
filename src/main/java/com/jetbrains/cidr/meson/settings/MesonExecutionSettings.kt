package com.jetbrains.cidr.meson.settings

import com.intellij.openapi.externalSystem.model.settings.ExternalSystemExecutionSettings

/**
 * What Meson tasks run with; a reload takes all it needs from the linked project's settings.
 */
class MesonExecutionSettings : ExternalSystemExecutionSettings()
