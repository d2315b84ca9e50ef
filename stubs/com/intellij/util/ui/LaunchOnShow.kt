// Stand-in for the IDE platform (host): coroutines that run while a component is shown. A real
// window shows a component; a dialog a test answers counts as shown while the test's hook runs.
package com.intellij.util.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.awt.Component
import java.awt.Container
import java.awt.event.HierarchyEvent
import javax.swing.JComponent
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

private const val ON_SHOW = "standin.launchOnShow"

private class OnShow(val parent: Job, val start: () -> Unit)

/** Runs [block] each time the component is shown, cancelling it when the component is hidden. */
fun JComponent.launchOnShow(debugName: String, context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
    val parent = SupervisorJob()
    val onShow = OnShow(parent) { CoroutineScope(parent + context).launch(block = block) }
    @Suppress("UNCHECKED_CAST")
    val registered = (getClientProperty(ON_SHOW) as? List<OnShow>).orEmpty()
    putClientProperty(ON_SHOW, registered + onShow)
    addHierarchyListener { e ->
        if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) {
            if (isShowing) onShow.start() else parent.cancelChildren()
        }
    }
    return parent
}

/** Treats [root] and what it holds as shown while [body] runs. */
fun <T> whileShown(root: Component?, body: () -> T): T {
    val shown = mutableListOf<OnShow>()
    fun collect(c: Component) {
        @Suppress("UNCHECKED_CAST")
        ((c as? JComponent)?.getClientProperty(ON_SHOW) as? List<OnShow>)?.let { shown.addAll(it) }
        if (c is Container) c.components.forEach(::collect)
    }
    root?.let(::collect)
    shown.forEach { it.start() }
    try {
        return body()
    } finally {
        shown.forEach { it.parent.cancelChildren() }
    }
}
