// Stand-in for the thin-client layer (host): the requests a session sends the backend one after
// another, each answered when the backend has handled it.
package com.jetbrains.rdclient.requests

import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.RdLookupTerminationRequest
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.patchEngineModel
import com.jetbrains.rdclient.client.ClientAppSession
import com.jetbrains.rdclient.patches.getEngine
import kotlinx.coroutines.CompletableDeferred

/** One request: its model, and when the backend answered it. */
open class FrontendAsyncRequest(val model: RdRequest) {
    internal val done = CompletableDeferred<Unit>()

    val isCompleted: Boolean get() = done.isCompleted

    /** Suspends until the backend has handled the request; throws what it failed with. */
    suspend fun await() = done.await()

    override fun toString() = "Request($model)"
}

class FrontendAsyncRequestExecutor(private val session: ClientAppSession) {
    private val model = session.protocol.patchEngineModel

    /** Sends [request] to the backend. */
    fun submitRequest(request: FrontendAsyncRequest) {
        val task = model.request.start(session.protocol.lifetime, request.model)
        task.result.advise(session.protocol.lifetime) { result ->
            when (result) {
                null -> {}
                is com.jetbrains.rd.framework.RdTaskResult.Success -> request.done.complete(Unit)
                else -> request.done.completeExceptionally(runCatching { result.unwrap() }.exceptionOrNull()!!)
            }
        }
    }

    /** Waits until the patch engine records no patch, then runs [block], so its requests follow the patches. */
    suspend fun synchronizeWithPatchEngine(block: () -> Unit) {
        session.getEngine().awaitNoActivePatch()
        block()
    }

    fun createLookupTerminationRequest(lookupId: Int): FrontendAsyncRequest = FrontendAsyncRequest(RdLookupTerminationRequest(lookupId))

    companion object {
        fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor = session.getService(FrontendAsyncRequestExecutor::class.java)!!
    }
}

/** A token that clears the editor's undo history once the request it goes with is handled. */
fun Editor.createResetUndoHistoryToken(): ResetUndoHistoryToken = ResetUndoHistoryToken(document)
