package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/**
 * What shows the project model and must be redrawn when it changes. Updaters listen on their
 * project's message bus, registered in plugin.xml as project listeners of this topic.
 */
interface ProjectModelViewUpdater {
    /** The model changed: show it anew. */
    fun updateAll()

    /** The model is shown for the first time since the solution was opened without caches. */
    fun prepareFirstTime()

    /** Only how the nodes look changed. */
    fun updateAllPresentations()

    companion object {
        @JvmField
        val TOPIC = Topic(ProjectModelViewUpdater::class.java)

        fun fireUpdate(project: Project, action: (ProjectModelViewUpdater) -> Unit) {
            action(project.messageBus.syncPublisher(TOPIC))
        }
    }
}
