// Stand-in for the C/C++ IDE (host): the project-status popup's fixes: an action shown there under
// an id, each use of which counts in the usage statistics.
package com.intellij.clion.projectStatus.popup

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class ProjectFixAction(val fixId: String, val delegate: AnAction) : AnAction(delegate.templateText) {
    override fun update(e: AnActionEvent) = delegate.update(e)

    override fun actionPerformed(e: AnActionEvent) {
        StandInHost.event("Usage event project.status.fix.applied: fix=$fixId")
        delegate.actionPerformed(e)
    }
}

fun AnAction.asProjectFixAction(fixId: String): AnAction = ProjectFixAction(fixId, this)
