package com.jetbrains.cidr.meson.project.resolver

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.external.system.project.attachExternalModule
import com.jetbrains.cidr.lang.workspace.compiler.resolver.OCCompilerResolverCache
import com.jetbrains.cidr.meson.ID
import com.jetbrains.cidr.meson.MesonUtil
import com.jetbrains.cidr.meson.bundle.MesonBundle
import kotlinx.coroutines.coroutineScope
import java.nio.file.Path

/**
 * Debug output here includes the full multi-line context of every reload.
 */
private val LOG = Logger.getInstance(MesonProjectResolver::class.java)

private suspend fun doResolveProjectInfo(project: Project,
                                         id: ExternalSystemTaskId,
                                         projectPath: String,
                                         resolverPolicy: ProjectResolverPolicy?,
                                         listener: ExternalSystemTaskNotificationListener
): DataNode<ProjectData> {
  val path = Path.of(projectPath)
  // Throws IllegalArgumentException with the bundle message when the path has no linked Meson
  // settings, so no reload runs without a profile.
  val projectSettings = requireNotNull(MesonUtil.linkedProjectSettings(project, projectPath)) {
    MesonBundle.message("resolver.unexpected.error.message")
  }
  // A null or non-Meson policy falls back to DEFAULT, so generated run configurations are kept.
  val context = MesonResolverContext(
    project,
    id,
    listener,
    path,
    projectSettings,
    resolverPolicy as? MesonProjectResolverPolicy ?: MesonProjectResolverPolicy.DEFAULT,
    compilerResolverCache = OCCompilerResolverCache()
  )
  LOG.debug("Reloading Meson project with context: $context")

  // Steps run in this order: the preparation environment feeds both later steps. A failure in any
  // step cancels the scope and propagates.
  return coroutineScope {
    val cppEnvironment = MesonResolverPreparationStep().execute(context)
    MesonResolverReloadStep(cppEnvironment).execute(context)
    val cppModuleNode = MesonResolverConfigurationStep(cppEnvironment).execute(context)
    buildTree(context, cppModuleNode)
  }
}

private fun buildTree(context: MesonResolverContext, cppModule: DataNode<ExternalModule>): DataNode<ProjectData> {
  val projectData = ProjectData(
    ID,
    context.project.name,
    ExternalSystemApiUtil.toCanonicalPath(context.project.basePath ?: context.projectPath.toString()),
    ExternalSystemApiUtil.toCanonicalPath(context.projectPath.toString())
  )

  // Null parent: this node is the root of the imported tree.
  val projectNode = DataNode(ProjectKeys.PROJECT, projectData, null)
  attachExternalModule(context.project, ID, context.projectPath, projectNode, cppModule)

  return projectNode
}
