// Stand-in for the IDE platform (host): work behind a progress indicator. The host shows the title
// (a `[host]` line here) and runs the work. A modal progress waits for its work; on the event thread
// it keeps handling events meanwhile, as a modal window does.
package com.intellij.platform.ide.progress

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.awt.EventQueue
import java.awt.Toolkit

class TaskCancellation private constructor() {
    companion object {
        @JvmStatic
        fun cancellable() = TaskCancellation()
    }
}

suspend fun <T> withBackgroundProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
    StandInHost.event("Background progress: $title")
    return kotlinx.coroutines.coroutineScope { action() }
}

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellation: TaskCancellation, action: suspend CoroutineScope.() -> T): T =
    withBackgroundProgress(project, title, action)

fun <T> runWithModalProgressBlocking(project: Project, title: String, cancellable: Boolean = true, action: suspend CoroutineScope.() -> T): T {
    StandInHost.event("Modal progress: $title")
    if (!EventQueue.isDispatchThread()) return runBlocking(Dispatchers.Default) { action() }
    val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
    var result: Result<T>? = null
    val job = CoroutineScope(Dispatchers.Default).launch {
        result = runCatching { action() }
        loop.exit()
    }
    if (!job.isCompleted) loop.enter()
    return result!!.getOrThrow()
}
