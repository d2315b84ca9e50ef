// Stand-in for the C/C++ platform (host): usage statistics of its external build systems.
package com.jetbrains.cidr.cpp.external.system.fus

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project

object CidrExternalUsageUtil {
    @JvmStatic
    fun logProjectCreated(systemId: ProjectSystemId, project: Project) {
        StandInHost.event("Usage event cidr.external.project.created: system=${systemId.id}")
    }
}
