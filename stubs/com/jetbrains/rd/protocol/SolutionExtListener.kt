// Stand-in for the protocol platform (host): listeners of the solution's models, registered at
// the extension point com.jetbrains.rd.protocol.solutionExtListener. Once a project's solution
// starts delivering messages, each listener is handed the model it names, before that model binds,
// so it hears every message the backend sent it.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType

interface SolutionExtListener<T : Any> {
    fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)

    companion object {
        val EP_NAME = ExtensionPointName<SolutionExtListener<*>>("com.jetbrains.rd.protocol.solutionExtListener")
    }
}

class ProtocolExtListenerManager(private val lifetime: Lifetime) {
    @Suppress("UNCHECKED_CAST")
    fun startDeliveringMessages(session: ClientProjectSession, solution: Solution) {
        for (listener in SolutionExtListener.EP_NAME.extensionList) {
            val modelClass = modelClass(listener.javaClass) as Class<Any>
            val name = modelClass.simpleName.replaceFirstChar { it.lowercase() }
            var handed = false
            val model = solution.getOrCreateExtension(name, modelClass.kotlin) {
                (modelClass.getDeclaredConstructor().newInstance() as RdBindableBase).also {
                    (listener as SolutionExtListener<Any>).extensionCreated(lifetime, session, it)
                    handed = true
                }
            }
            if (!handed) (listener as SolutionExtListener<Any>).extensionCreated(lifetime, session, model)
        }
    }

    private fun modelClass(listenerClass: Class<*>): Class<*> =
        generateSequence(listenerClass) { it.superclass }.flatMap { it.genericInterfaces.asSequence() }
            .filterIsInstance<ParameterizedType>().first { it.rawType == SolutionExtListener::class.java }
            .actualTypeArguments[0] as Class<*>
}
