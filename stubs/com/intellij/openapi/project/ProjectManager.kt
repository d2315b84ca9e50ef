// Stand-in for the IDE platform (host): the open projects, in the order they were opened, and the
// default project: the one that stands for no folder, where settings made with no project open
// live, with no backend of its own. One per application.
package com.intellij.openapi.project

import com.intellij.ide.plugins.ComponentManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer

@Service
class ProjectManager {
    private val projects = mutableListOf<Project>()

    val openProjects: Array<Project> get() = synchronized(projects) { projects.toTypedArray() }

    val defaultProject: Project by lazy {
        DefaultProject().also { Disposer.register(ApplicationManager.getApplication(), it) }
    }

    /** The host tells when it opens and closes a project. */
    fun opened(project: Project) = synchronized(projects) { projects.add(project); Unit }
    fun closed(project: Project) = synchronized(projects) { projects.remove(project); Unit }

    companion object {
        @JvmStatic
        fun getInstance(): ProjectManager = ApplicationManager.getApplication().getService(ProjectManager::class.java)
    }
}

private class DefaultProject : ComponentManagerImpl(emptyMap()), Project {
    override fun getName(): String = "Default"
    override fun getBasePath(): String? = null
    override fun isDefault() = true

    override fun acceptsLightService(cls: Class<*>) =
        cls.getAnnotation(Service::class.java).value.let { Service.Level.PROJECT in it } || cls.declaredConstructors.any { c -> c.parameterTypes.any { it == Project::class.java } }

    override fun constructorArguments(): Array<Any> = arrayOf(this, coroutineScope)

    override fun toString() = "Default project"
}
