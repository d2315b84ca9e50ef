// Stand-in for the thin-client layer (host): a session's patch engine, and the handlers of the
// steps the backend's patches bring. Each step goes, on the event thread, to the registered
// handler made for its class.
package com.jetbrains.rdclient.patches

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.patchEngineModel
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rdclient.client.ClientAppSession
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchItemPerformOnlyHandler
import java.lang.reflect.ParameterizedType

class FrontendPatchEngineHost(private val session: ClientAppSession) {
    private val model = session.protocol.patchEngineModel
    val engine = PatchEngine(model)

    init {
        model.patchItem.advise(session.protocol.lifetime) { item ->
            ApplicationManager.getApplication().invokeLater { perform(item) }
        }
    }

    private fun perform(item: RdPatchItem) {
        val handler = HANDLERS.extensionList.firstOrNull { itemClassOf(it).isInstance(item) }
            ?: return com.intellij.openapi.diagnostic.Logger.getInstance(FrontendPatchEngineHost::class.java).warn("No handler for $item")
        @Suppress("UNCHECKED_CAST")
        (handler as FrontendRdPatchItemPerformOnlyHandler<Any, RdPatchItem>).perform(item, FrontendRdPatchHandlerContext(session))
    }

    private fun itemClassOf(handler: FrontendRdPatchItemPerformOnlyHandler<*, *>): Class<*> {
        val type = handler.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
            .first { it.rawType == FrontendRdPatchItemPerformOnlyHandler::class.java }
        return type.actualTypeArguments[1] as Class<*>
    }

    companion object {
        val HANDLERS = ExtensionPointName<FrontendRdPatchItemPerformOnlyHandler<*, *>>("com.jetbrains.rdclient.patchItemHandler")

        fun getInstance(session: ClientAppSession): FrontendPatchEngineHost = session.getService(FrontendPatchEngineHost::class.java)!!
    }
}

fun ClientAppSession.getEngine(): PatchEngine = FrontendPatchEngineHost.getInstance(this).engine
