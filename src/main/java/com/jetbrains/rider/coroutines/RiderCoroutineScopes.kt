package com.jetbrains.rider.coroutines

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Where the plug-in's work for a project runs: a scope cancelled when the project closes.
 */
object RiderCoroutineScopes {
    fun getScope(project: Project): CoroutineScope = project.service<ProjectScope>().scope

    @Service(Service.Level.PROJECT)
    class ProjectScope(val scope: CoroutineScope)
}
