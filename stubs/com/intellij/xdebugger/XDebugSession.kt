// Stand-in for the IDE platform's debugger (host): a debug session, which tells its listeners when
// the program pauses, resumes and stops.
package com.intellij.xdebugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

interface XDebugSessionListener {
    fun sessionPaused() {}
    fun sessionResumed() {}
    fun sessionStopped() {}
}

class XDebugSession(val project: Project) : UserDataHolderBase() {
    private val listeners = mutableListOf<XDebugSessionListener>()

    fun addSessionListener(listener: XDebugSessionListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    private fun each(event: (XDebugSessionListener) -> Unit) = synchronized(listeners) { listeners.toList() }.forEach(event)

    /** The debugger calls these as the program pauses, resumes and ends. */
    fun paused() = each { it.sessionPaused() }
    fun resumed() = each { it.sessionResumed() }
    fun stopped() = each { it.sessionStopped() }
}
