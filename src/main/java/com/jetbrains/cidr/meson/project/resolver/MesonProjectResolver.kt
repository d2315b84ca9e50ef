/*
 * Entry point of the Meson external-system import. resolveProjectInfo registers the real work as a
 * job with MesonTaskScopeService under the task id, waits for it without blocking cancellation,
 * and records the duration and a success/cancelled usage event. cancelTask finds the same job by
 * task id through that service. The job builds a MesonResolverContext, runs the preparation,
 * reload and configuration steps, and wraps the resulting C/C++ module in a project DataNode.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.external.system.project.attachExternalModule
import com.jetbrains.cidr.lang.workspace.compiler.resolver.OCCompilerResolverCache
import com.jetbrains.cidr.meson.ID
import com.jetbrains.cidr.meson.MesonUtil
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.fus.PROJECT_RESOLVED
import com.jetbrains.cidr.meson.settings.MesonExecutionSettings

import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

private val LOG = Logger.getInstance(MesonProjectResolver::class.java)

class MesonProjectResolver : ExternalSystemProjectResolver<MesonExecutionSettings> {
  override fun resolveProjectInfo(id: ExternalSystemTaskId,
                                  projectPath: String,
                                  isPreviewMode: Boolean,
                                  settings: MesonExecutionSettings?,
                                  resolverPolicy: ProjectResolverPolicy?,
                                  listener: ExternalSystemTaskNotificationListener): DataNode<ProjectData> {
    if (isPreviewMode) {
      // In preview mode only a bare project node is returned
      val projectData = ProjectData(ID, Paths.get(projectPath).fileName.toString(), projectPath, projectPath)
      return DataNode(ProjectKeys.PROJECT, projectData, null)
    }
    LOG.info("Reloading Meson project at $projectPath")
    val startTime = System.currentTimeMillis()
    // Resolution only runs in-process; with the registry key off, require throws with this
    // message.
    require(Registry.`is`("Meson.system.in.process")) {
      MesonBundle.message("resolver.not.in.process.message")
    }
    // The project comes from the task id; without it the import fails with a generic error.
    val project = requireNotNull(id.findProject()) {
      MesonBundle.message("resolver.unexpected.error.message")
    }

    // Both flags are read in finally, so a failure other than cancellation is logged as neither
    // success nor cancelled.
    var isSuccess = false
    var isCancelled = false
    try {
      val taskScopeService = project.service<MesonTaskScopeService>()
      // Registering with the service is what lets cancelTask stop this job later by the same id.
      val deferredData = taskScopeService.start(id) {
        resolveProjectInfoDeferredData(project, id, projectPath, resolverPolicy, listener)
      }
      // Waits cancellably, so cancelling the import interrupts the wait; the await itself runs on
      // the IO dispatcher.
      return runBlockingCancellable {
        val result = withContext(Dispatchers.IO) {
          deferredData.await()
        }
        // Set only once the job has delivered its result.
        isSuccess = true
        result
      }
    }
    catch (ex: ProcessCanceledException) {
      // Caught before CancellationException so the platform's own cancellation is rethrown
      // unchanged rather than wrapped.
      isCancelled = true
      throw ex
    }
    catch (ex: CancellationException) {
      isCancelled = true
      // Converted so the platform treats a cancelled coroutine as a cancelled process.
      throw ProcessCanceledException(ex)
    }
    finally {
      // Runs on every exit path, so each attempt is timed and logged.
      val duration = System.currentTimeMillis() - startTime
      LOG.info("Reloading Meson project finished in " + StringUtil.formatDuration(duration))
      PROJECT_RESOLVED.log(isSuccess, isCancelled)
    }
  }

  override fun cancelTask(taskId: ExternalSystemTaskId, listener: ExternalSystemTaskNotificationListener): Boolean {
    // Returns false when the task's project is no longer found.
    val project = taskId.findProject() ?: return false
    return project.service<MesonTaskScopeService>().cancel(taskId)
  }
}

private suspend fun resolveProjectInfoDeferredData(project: Project,
                                                   id: ExternalSystemTaskId,
                                                   projectPath: String,
                                                   resolverPolicy: ProjectResolverPolicy?,
                                                   listener: ExternalSystemTaskNotificationListener
): DataNode<ProjectData> {
  val path = Path.of(projectPath)
  val projectSettings = requireNotNull(MesonUtil.linkedProjectSettings(project, projectPath)) {
    MesonBundle.message("resolver.unexpected.error.message")
  }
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

  // Steps run in this order: the preparation environment and project folder feed both later steps.
  // A failure in any step cancels the scope and propagates.
  return coroutineScope {
    val (cppEnvironment, projectDirectory) = MesonResolverPreparationStep().execute(context)
    // Later steps work in the directory returned by preparation, not in the original path.
    val projectContext = context.copy(projectPath = projectDirectory)
    MesonResolverReloadStep(cppEnvironment).execute(projectContext)
    val cppModuleNode = MesonResolverConfigurationStep(cppEnvironment).execute(projectContext)
    buildTree(projectContext, cppModuleNode)
  }
}

private fun buildTree(context: MesonResolverContext, cppModule: DataNode<ExternalModule>): DataNode<ProjectData> {
  // The project's base path is preferred as the first path, falling back to the resolved project
  // path; both are canonicalized.
  val projectData = ProjectData(
    ID,
    context.project.name,
    ExternalSystemApiUtil.toCanonicalPath(context.project.basePath ?: context.projectPath.toString()),
    ExternalSystemApiUtil.toCanonicalPath(context.projectPath.toString())
  )

  val projectNode = DataNode(ProjectKeys.PROJECT, projectData, null)
  // Hangs the C/C++ module under the project node before it is returned.
  attachExternalModule(context.project, ID, context.projectPath, projectNode, cppModule)

  return projectNode
}
