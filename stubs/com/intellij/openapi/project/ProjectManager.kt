// Stand-in for the IDE platform (host): the open projects, in the order they were opened, and the
// default project, the template that has no folder and no backend of its own.
package com.intellij.openapi.project

import com.intellij.ide.plugins.ComponentManagerImpl

class ProjectManager {
    private val projects = mutableListOf<Project>()

    val openProjects: Array<Project> get() = synchronized(projects) { projects.toTypedArray() }

    val defaultProject: Project by lazy { DefaultProject() }

    /** The host tells when it opens and closes a project. */
    fun opened(project: Project) = synchronized(projects) { projects.add(project); Unit }
    fun closed(project: Project) = synchronized(projects) { projects.remove(project); Unit }

    private class DefaultProject : ComponentManagerImpl(emptyMap()), Project {
        override fun getName() = "Default"
        override fun getBasePath(): String? = null
        override fun isDefault() = true
        override fun acceptsLightService(cls: Class<*>) = false
        override fun constructorArguments(): Array<Any> = arrayOf(this, coroutineScope)
    }

    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
