// Stand-in for the IDE platform (host): a run configuration, what the user runs by name.
package com.intellij.execution.configurations

import com.intellij.openapi.project.Project

interface RunConfiguration {
    val project: Project

    fun getName(): String
}
