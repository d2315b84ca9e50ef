/*
 * Turns frontend request events into recovery triggers by emitting into a shared flow that
 * watchRequests collects.
 */
package com.jetbrains.rider.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestListener
import com.jetbrains.rider.util.idea.RiderFlushQueueRequest
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Every event emits the same Unit value; only the fact that something happened matters, not what
 * it was.
 */
internal class RecoveryTriggerListener(private val triggerFlow: MutableSharedFlow<Unit>): FrontendAsyncRequestListener {
    override fun requestSubmitted(session: ClientAppSession, request: FrontendAsyncRequest) {
        // Flush queue requests do not trigger recovery
        if (request is RiderFlushQueueRequest)
            return
        // With replay 1 and DROP_OLDEST, tryEmit never fails or suspends, so calling it from a
        // listener does not block.
        triggerFlow.tryEmit(Unit)
    }

    override fun problemOccurred(session: ClientAppSession, throwable: Throwable) {
        // Problems always trigger, whatever request they came from.
        triggerFlow.tryEmit(Unit)
    }

    override fun requestCompleted(
        session: ClientAppSession,
        request: FrontendAsyncRequest,
        response: RdResponse
    ) {
        if (request is RiderFlushQueueRequest)
            return
        triggerFlow.tryEmit(Unit)
    }
}
