// Stand-in for the IDE platform (host): the project's intentions UI, the light bulb by the caret.
// The plug-in registers its implementation as the project service for this class.
package com.intellij.codeInsight.daemon.impl

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project

abstract class IntentionsUI(val project: Project) {
    /** Hides the light bulb, recorded as a host event; the host does so when the intention popup opens. */
    open fun hide() = StandInHost.event("Hid the intention bulb")

    companion object {
        @JvmStatic
        fun getInstance(project: Project): IntentionsUI =
            project.getService(IntentionsUI::class.java) ?: throw IllegalStateException("No intentions UI for $project")
    }
}
