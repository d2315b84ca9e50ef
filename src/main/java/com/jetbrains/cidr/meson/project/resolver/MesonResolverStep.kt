package com.jetbrains.cidr.meson.project.resolver

import com.intellij.build.events.MessageEvent
import com.intellij.build.events.impl.BuildIssueEventImpl
import com.intellij.build.events.impl.FailureResultImpl
import com.intellij.build.events.impl.FinishEventImpl
import com.intellij.build.events.impl.StartEventImpl
import com.intellij.build.events.impl.SuccessResultImpl
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.cancellation.CancellationException

/**
 * One step of a reload. It is reported as a build event under the reload's: started, then finished
 * with its result; what it reports meanwhile goes under it.
 */
abstract class MesonResolverStep<T> {
  abstract val name: String
  abstract val displayName: String

  protected abstract suspend fun doExecute(resolverContext: MesonResolverContext): T

  suspend fun execute(resolverContext: MesonResolverContext): T {
    val eventId = "${resolverContext.currentEvent.id}/$name"
    val event = MesonEventData(eventId, resolverContext.currentEvent.id)
    val stepContext = resolverContext.copy(currentEvent = event)
    resolverContext.report(StartEventImpl(eventId, event.parentId, System.currentTimeMillis(), displayName))
    val result = try {
      doExecute(stepContext)
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      resolverContext.report(FinishEventImpl(eventId, event.parentId, System.currentTimeMillis(), displayName, FailureResultImpl(e)))
      throw e
    }
    resolverContext.report(FinishEventImpl(eventId, event.parentId, System.currentTimeMillis(), displayName, SuccessResultImpl()))
    return result
  }

  /**
   * Hands what meson prints to the task's output as it comes, and reports the lines where meson tells
   * of an error or a warning as problems of this step.
   */
  protected suspend fun processOutput(resolverContext: MesonResolverContext, output: ReceiveChannel<String>) {
    val parentId = resolverContext.currentEvent.id ?: ""
    for (line in output) {
      resolverContext.listener.onTaskOutput(resolverContext.taskId, line + "\n", true)
      val kind = when {
        "ERROR:" in line -> MessageEvent.Kind.ERROR
        "WARNING:" in line -> MessageEvent.Kind.WARNING
        else -> continue
      }
      resolverContext.report(BuildIssueEventImpl(parentId, SimpleBuildIssue(line), kind))
    }
  }

  private fun MesonResolverContext.report(event: com.intellij.build.events.BuildEvent) {
    listener.onStatusChange(ExternalSystemBuildEvent(taskId, event))
  }
}
