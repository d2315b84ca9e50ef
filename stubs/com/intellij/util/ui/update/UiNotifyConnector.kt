// Stand-in for the IDE platform (host): runs something once a component is first on screen. A dialog
// that the host's test hook answers counts as shown, so what waits for it runs then.
package com.intellij.util.ui.update

import java.awt.Component
import java.awt.event.HierarchyEvent
import java.util.WeakHashMap

class UiNotifyConnector private constructor() {
    companion object {
        private val waiting = WeakHashMap<Component, MutableList<Runnable>>()

        @JvmStatic
        fun doWhenFirstShown(component: Component, runnable: Runnable) {
            if (component.isShowing) return runnable.run()
            val first = synchronized(waiting) {
                val list = waiting[component]
                if (list != null) list.add(runnable).let { false } else true.also { waiting[component] = mutableListOf(runnable) }
            }
            if (first) {
                component.addHierarchyListener { e ->
                    if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L && component.isShowing) fireShown(component)
                }
            }
        }

        /** Runs, once, what waits for [component] to be shown. */
        @JvmStatic
        fun fireShown(component: Component) {
            synchronized(waiting) { waiting.remove(component) }?.forEach { it.run() }
        }
    }
}
