package com.jetbrains.cidr.meson

import com.intellij.openapi.externalSystem.model.ProjectSystemId

/**
 * The Meson build system's id among the external build systems.
 */
val ID = ProjectSystemId("Meson", "Meson")
