// Stand-in for the protocol platform (host): the trace categories the frontend has the backends
// log. Synchronizing sends them to the logger model of each open project's backend.
package com.jetbrains.rd.platform.diagnostics

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.ide.model.loggers.loggerModel
import com.jetbrains.rdclient.client.ClientProjectSession
import java.util.Collections

class LogTraceScenariosRegistry private constructor() {
    val additionalCategoriesToSend: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    /** Sends the categories to every backend; [force] is kept for callers, as only a changed list is sent either way. */
    fun synchronizeToLogger(force: Boolean) {
        val categories = synchronized(additionalCategoriesToSend) { additionalCategoriesToSend.toList() }
        for (project in ProjectManager.getInstance().openProjects) {
            project.getUserData(ClientProjectSession.KEY)?.appSession?.protocol?.loggerModel?.traceCategories?.set(categories)
        }
    }

    companion object {
        private val instance = LogTraceScenariosRegistry()

        suspend fun getInstanceAsync(): LogTraceScenariosRegistry = instance
    }
}
