// Stand-in for the C/C++ platform (host): collects resolve configurations, then makes the module.
package com.jetbrains.cidr.cpp.external.system.model.impl

import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.external.system.model.ExternalResolveConfiguration

class ExternalModuleBuilder {
    private val configurations = mutableListOf<ExternalResolveConfiguration>()

    fun withResolveConfigurations(resolveConfigurations: Collection<ExternalResolveConfiguration>): ExternalModuleBuilder = apply {
        configurations.addAll(resolveConfigurations)
    }

    /** The module with every configuration given so far. */
    operator fun invoke(): ExternalModule = ExternalModule(configurations.toList())
}
