// Stand-in for the IDE platform's protocol hooks (host): a listener registered in plugin.xml under
// `com.jetbrains.rd.protocol.rootExtListener` hears of each model of its type that appears at the
// root of a client session's protocol. When the host opens a session it creates the session's model
// of each listener's type and hands it over.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType

interface RootExtListener<T : RdExtBase> {
    fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, model: T)

    companion object {
        val EP_NAME = ExtensionPointName<RootExtListener<RdExtBase>>("com.jetbrains.rd.protocol.rootExtListener")

        /** The host's part: each listener gets the session's model of its type, for the session's lifetime. */
        fun sessionStarted(session: ClientAppSession) {
            val protocol = session.protocol
            for (listener in EP_NAME.extensionList) {
                @Suppress("UNCHECKED_CAST")
                val modelClass = listener.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
                    .first { it.rawType == RootExtListener::class.java }.actualTypeArguments[0] as Class<RdExtBase>
                val model = protocol.getOrCreateExtension(modelClass.kotlin) { modelClass.getDeclaredConstructor().newInstance() }
                listener.extensionCreated(protocol.lifetime, session, model)
            }
        }
    }
}
