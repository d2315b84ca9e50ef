package com.jetbrains.cidr.meson.project.resolver

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId

/**
 * The build event a reload reports under: its id and its parent's.
 */
data class MesonEventData(val id: Any?, val parentId: Any?) {
  companion object {
    /**
     * The event of the whole reload, which is the task itself.
     */
    fun fakeRootEvent(taskId: ExternalSystemTaskId): MesonEventData = MesonEventData(taskId, null)
  }
}
