/*
 * Holds the project, task, listener, settings, policy, current event and compiler resolver cache
 * that resolver steps read, such as projectSettings and projectPath in the configure step.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.compiler.resolver.OCCompilerResolverCache
import com.jetbrains.cidr.meson.settings.MesonProjectSettings
import java.nio.file.Path

data class MesonResolverContext(
  val project: Project,
  val taskId: ExternalSystemTaskId,
  val listener: ExternalSystemTaskNotificationListener,
  val projectPath: Path,
  val projectSettings: MesonProjectSettings,
  val resolverPolicy: MesonProjectResolverPolicy,
  val currentEvent: MesonEventData = MesonEventData.fakeRootEvent(taskId),
  val compilerResolverCache: OCCompilerResolverCache,
) {
  /**
   * The output puts one field per line and leaves out listener and compilerResolverCache.
   */
  override fun toString(): String {
    return """MesonResolverContext(
      |  project=$project,
      |  projectPath=$projectPath,
      |  settings=$projectSettings,
      |  resolverPolicy = $resolverPolicy,
      |  taskId=$taskId,
      |  currentEvent=$currentEvent
      |)""".trimMargin()
  }
}
