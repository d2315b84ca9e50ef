// Stand-in for the IDE platform (host): an open project, made by the stand-in host for a folder.
// Services marked preload are made in asyncPreloadServiceScope while the project opens.
package com.intellij.openapi.project.impl

import com.intellij.ide.plugins.ComponentManagerImpl
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.nio.file.Path

class ProjectImpl(val path: Path, descriptor: PluginDescriptor) : ComponentManagerImpl(descriptor.projectServices), Project {
    val asyncPreloadServiceScope: CoroutineScope = CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext.job))

    init {
        putUserData(CREATION_TIME, System.nanoTime())
        putUserData(PROJECT_PATH, path)
    }

    override fun getName(): String = path.fileName.toString()
    override fun getBasePath(): String = path.toString()

    override fun acceptsLightService(cls: Class<*>) =
        cls.getAnnotation(Service::class.java).value.let { Service.Level.PROJECT in it } || cls.declaredConstructors.any { c -> c.parameterTypes.any { it == Project::class.java } }

    override fun constructorArguments(): Array<Any> = arrayOf(this, coroutineScope)

    /** Makes each service in [asyncPreloadServiceScope], each as far as it goes before it first waits. */
    fun preloadServices(serviceClasses: List<String>) {
        for (className in serviceClasses) {
            asyncPreloadServiceScope.launch(start = CoroutineStart.UNDISPATCHED) { getService(Class.forName(className)) }
        }
    }

    override fun toString() = "Project '$name'"

    companion object {
        /** System.nanoTime() when the project was made. */
        val CREATION_TIME = Key.create<Long>("ProjectImpl.CREATION_TIME")
        val PROJECT_PATH = Key.create<Path>("ProjectImpl.PROJECT_PATH")
    }
}
