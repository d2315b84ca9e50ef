// Stand-in for the C/C++ platform (host): the workspace of an external build system, and the ids
// its configurations have in the C/C++ code model.
package com.jetbrains.cidr.cpp.external.system.workspace

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.project.workspace.CidrWorkspace

abstract class ExternalWorkspace(project: Project) : CidrWorkspace(project) {
    companion object {
        /** The code-model id of configuration [configurationId] of module [moduleId] (none for null). */
        @JvmStatic
        fun configurationId(configurationId: String, moduleId: String?): String =
            if (moduleId == null) configurationId else "$moduleId::$configurationId"
    }
}
