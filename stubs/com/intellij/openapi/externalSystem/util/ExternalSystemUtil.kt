// Stand-in for the IDE platform (host): refreshing a linked project. The resolver plugin.xml
// registers for the build system (`externalProjectResolver`, by `systemId`) imports it, and the
// C/C++ modules it returns go into the C/C++ code model. The host runs this as a background task;
// here the caller waits for it. Problems the resolver reports and the outcome are `[host]` lines.
package com.intellij.openapi.externalSystem.util

import com.intellij.build.events.MessageEvent
import com.intellij.ide.plugins.StandInHost
import com.intellij.ide.plugins.instantiate
import com.intellij.openapi.externalSystem.importing.ImportSpec
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.cidr.cpp.external.system.project.importExternalModules

object ExternalSystemUtil {
    const val RESOLVER_EP = "com.intellij.externalProjectResolver"

    /** The resolver registered for the build system [systemId]. */
    fun findResolver(systemId: String): ExternalSystemProjectResolver<*>? =
        StandInHost.extensionAttributes(RESOLVER_EP).firstOrNull { it["systemId"] == systemId }
            ?.let { instantiate(Class.forName(it.getValue("implementation"))) as ExternalSystemProjectResolver<*> }

    @JvmStatic
    fun refreshProject(externalProjectPath: String, importSpec: ImportSpec) {
        val systemId = importSpec.externalSystemId
        val name = systemId.readableName
        val resolver = findResolver(systemId.id) ?: return StandInHost.event("No resolver for $name")
        StandInHost.event("Background task: Loading $name project $externalProjectPath")
        val taskId = ExternalSystemTaskId.create(systemId, ExternalSystemTaskType.RESOLVE_PROJECT, importSpec.project)
        val listener = object : ExternalSystemTaskNotificationListener {
            override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
                val problem = (event as? ExternalSystemBuildEvent)?.buildEvent as? MessageEvent ?: return
                StandInHost.event("$name ${problem.kind.name.lowercase()}: ${problem.message}")
            }
        }
        val projectNode = try {
            resolver.resolveProjectInfo(taskId, externalProjectPath, false, null, importSpec.projectResolverPolicy, listener)
        }
        catch (e: ProcessCanceledException) {
            return StandInHost.event("Loading $name project $externalProjectPath was cancelled")
        }
        catch (e: Exception) {
            return StandInHost.event("$name project $externalProjectPath failed to load: ${e.message}")
        } ?: return
        val configurations = importExternalModules(importSpec.project, systemId, externalProjectPath, projectNode)
        StandInHost.event("Loaded $name project $externalProjectPath: ${configurations.size} resolve configurations: ${configurations.joinToString { it.displayName }}")
    }
}
