// Stand-in for the IDE platform (host): what hears a process handler's events.
package com.intellij.execution.process

import com.intellij.openapi.util.Key

interface ProcessListener {
    fun startNotified(event: ProcessEvent) {}
    fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}
    fun processTerminated(event: ProcessEvent) {}
}

class ProcessEvent(val processHandler: KillableProcessHandler, val text: String = "", val exitCode: Int = 0)
