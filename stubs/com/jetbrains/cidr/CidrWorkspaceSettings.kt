// Stand-in for the C/C++ platform (host): workspace settings, read from the registry.
package com.jetbrains.cidr

import com.intellij.openapi.util.registry.Registry

object CidrWorkspaceSettings {
    /** Whether resolve configurations are also contributed to the host's workspace model. */
    @JvmStatic
    fun isOCResolveConfigurationEntityEnabled(): Boolean = Registry.`is`("cidr.workspace.resolve.configuration.entity", false)
}
