// Stand-in for the IDE platform (host): notifications. Each one shown is recorded as a host event.
package com.intellij.notification

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    /**
     * Only records a host event line in this stub; the platform shows the notification in the IDE.
     */
    fun notify(project: Project?) {
        StandInHost.event("Notification ${type.name.lowercase()} [$groupId] $title: $content" + (project?.let { " (${it.name})" } ?: ""))
    }
}

class NotificationGroup(val displayId: String) {
    fun createNotification(title: String, content: String, type: NotificationType) = Notification(displayId, title, content, type)
}

class NotificationGroupManager private constructor() {
    private val groups = HashMap<String, NotificationGroup>()

    fun getNotificationGroup(groupId: String): NotificationGroup = synchronized(groups) { groups.getOrPut(groupId) { NotificationGroup(groupId) } }

    companion object {
        private val instance = NotificationGroupManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
