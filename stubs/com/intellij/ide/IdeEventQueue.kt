// Stand-in for the IDE platform (host): the event queue of the event thread (Swing's).
package com.intellij.ide

import java.awt.EventQueue
import java.awt.Toolkit

class IdeEventQueue private constructor() {
    /** Runs the events queued so far; on the event thread, from within the current event. */
    fun flushQueue() {
        if (!EventQueue.isDispatchThread()) return EventQueue.invokeAndWait {}
        val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
        EventQueue.invokeLater { loop.exit() }
        loop.enter()
    }

    companion object {
        private val instance = IdeEventQueue()

        @JvmStatic
        fun getInstance() = instance
    }
}
