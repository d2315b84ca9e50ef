// Stand-in for the IDE platform (host): the project manager, for the default project: the one that
// stands for no folder, where settings made with no project open live. One per application.
package com.intellij.openapi.project

import com.intellij.ide.plugins.ComponentManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer

@Service
class ProjectManager {
    val defaultProject: Project by lazy {
        DefaultProject().also { Disposer.register(ApplicationManager.getApplication(), it) }
    }

    companion object {
        @JvmStatic
        fun getInstance(): ProjectManager = ApplicationManager.getApplication().getService(ProjectManager::class.java)
    }
}

private class DefaultProject : ComponentManagerImpl(emptyMap()), Project {
    override fun getName(): String = "Default"
    override fun getBasePath(): String? = null

    override fun acceptsLightService(cls: Class<*>) =
        cls.getAnnotation(Service::class.java).value.let { Service.Level.PROJECT in it } || cls.declaredConstructors.any { c -> c.parameterTypes.any { it == Project::class.java } }

    override fun constructorArguments(): Array<Any> = arrayOf(this, coroutineScope)

    override fun toString() = "Default project"
}
