/*
 * Shows the self-profiling notifications: an information notice giving the saved snapshot's path,
 * and an error notice when a snapshot could not be captured. Both look up the notification group
 * by its id on each call and take their titles and texts from RdClientDotnetBundle.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.jetbrains.rider.settings.RdClientDotnetBundle
import kotlinx.coroutines.flow.StateFlow
import java.io.File

/**
 * The notifications of self profiling, in the group registered in plugin.xml.
 */
object DotnetSelfProfilingCommon {
  /**
   * This is a getter, so the group is looked up again on every access instead of being kept.
   */
  val notificationGroup: NotificationGroup get() = NotificationGroupManager.getInstance().getNotificationGroup("DotnetSelfProfiling")

  fun showSnapshotSavedNotification(snapshotFile: File, project: Project?) {
    // The snapshot's path fills the content message's parameter, and project may be null.
    notificationGroup.createNotification(RdClientDotnetBundle.message("notification.self.profiling.snapshot.saved.title"),
                                         RdClientDotnetBundle.message("notification.self.profiling.snapshot.saved.content", snapshotFile.path),
                                         NotificationType.INFORMATION)
      .notify(project)
  }

  fun notifyFailedToCaptureSnapshot(projectFlow: StateFlow<Project?>) {
    // The notification goes to the flow's project as it is at this moment, or to none when that
    // value is null.
    notificationGroup.createNotification(RdClientDotnetBundle.message("notification.self.profiling.snapshot.failed.title"),
                                         RdClientDotnetBundle.message("notification.self.profiling.snapshot.failed.content"),
                                         NotificationType.ERROR)
      .notify(projectFlow.value)
  }
}
