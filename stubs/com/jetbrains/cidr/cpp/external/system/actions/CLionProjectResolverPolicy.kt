// Stand-in for the C/C++ platform (host): how a C/C++ build system's project is reloaded.
package com.jetbrains.cidr.cpp.external.system.actions

import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy

interface CLionProjectResolverPolicy : ProjectResolverPolicy {
    /** Whether the run configurations made from the project are made afresh. */
    fun getResetsGeneratedRunConfigurations(): Boolean
}
