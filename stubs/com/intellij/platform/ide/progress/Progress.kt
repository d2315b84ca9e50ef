// Stand-in for the IDE platform (host): tasks that show progress. The host shows the title (a
// `[host]` line here) and runs the task; a modal one blocks the calling thread until it ends.
package com.intellij.platform.ide.progress

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

class TaskCancellation private constructor() {
    companion object {
        @JvmStatic
        fun cancellable() = TaskCancellation()
    }
}

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellation: TaskCancellation, action: suspend CoroutineScope.() -> T): T {
    StandInHost.event("Background task: $title")
    return coroutineScope { action() }
}

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
    StandInHost.event("Modal progress: $title")
    return runBlocking { action() }
}
