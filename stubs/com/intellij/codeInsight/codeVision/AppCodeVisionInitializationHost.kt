// Stand-in for the IDE platform (host): starts the code vision (inline hints above declarations)
// of a project once.
package com.intellij.codeInsight.codeVision

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.Collections
import java.util.WeakHashMap

@Service(Service.Level.APP)
class AppCodeVisionInitializationHost {
    private val initialized = Collections.newSetFromMap(WeakHashMap<Project, Boolean>())

    /** True when this call started code vision for [project]; false when it had been started. */
    fun runForProjectIfNotInitialized(project: Project): Boolean = synchronized(initialized) { initialized.add(project) }

    companion object {
        suspend fun getInstanceSuspending(): AppCodeVisionInitializationHost =
            ApplicationManager.getApplication().getService(AppCodeVisionInitializationHost::class.java)
    }
}
