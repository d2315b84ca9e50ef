package com.jetbrains.cidr.meson.project.resolver

import com.intellij.openapi.components.Service
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs each Meson task in the project's scope under its task id, so that it can be cancelled by id.
 */
@Service(Service.Level.PROJECT)
class MesonTaskScopeService(private val scope: CoroutineScope) {
  private val tasks = ConcurrentHashMap<ExternalSystemTaskId, Deferred<*>>()

  fun <T> start(id: ExternalSystemTaskId, task: suspend CoroutineScope.() -> T): Deferred<T> {
    val deferred = scope.async(block = task)
    tasks[id] = deferred
    deferred.invokeOnCompletion { tasks.remove(id, deferred) }
    return deferred
  }

  /**
   * Cancels the task [id]; false when it is not running.
   */
  fun cancel(id: ExternalSystemTaskId): Boolean {
    val task = tasks.remove(id) ?: return false
    task.cancel()
    return true
  }
}
