// Stand-in for the C/C++ platform (host): a run configuration that builds a target of the project's
// build system and runs what it makes.
package com.jetbrains.cidr.cpp.execution.compound

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildTarget

class CidrCompoundRunConfiguration(override val project: Project, private val name: String) : RunConfiguration {
    /** The target it builds; null for none. */
    var buildTarget: CidrBuildTarget? = null

    override fun getName(): String = name
}
