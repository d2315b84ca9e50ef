// Stand-in for the IDE platform (host): work shown with a progress bar in the background; the
// title is printed as a host event.
package com.intellij.platform.ide.progress

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withBackgroundProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
    StandInHost.event("Background progress in ${project.name}: $title")
    return coroutineScope(action)
}
