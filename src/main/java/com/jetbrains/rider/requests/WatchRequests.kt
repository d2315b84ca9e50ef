/*
 * Schedules recovery from request activity: a listener feeds a shared flow, and each new trigger
 * restarts a delayed recoverIfNeeded. The listener's connection is tied to this coroutine scope,
 * so it lasts only as long as the caller.
 */
package com.jetbrains.rider.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.getApplication
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.FrontendAsyncRequestListener
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun AutoRecoveringActivity.watchRequests(executor: FrontendAsyncRequestExecutor, session: ClientAppSession) {
    coroutineScope {
        // The one-item buffer that drops the oldest value lets bursts of events collapse into one
        // pending trigger.
        val triggerFlow = MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        // Passing this scope disconnects the subscription when the scope is cancelled.
        val connection = getApplication().messageBus.connect(this)
        connection.subscribe(FrontendAsyncRequestListener.TOPIC, RecoveryTriggerListener(triggerFlow))
        // Emitted before collecting; the replayed value makes the first recovery happen even if no
        // request ever arrives.
        triggerFlow.tryEmit(Unit) // Trigger initial recovery
        // collectLatest cancels a running delay or recovery when a new trigger comes in and starts
        // over.
        triggerFlow.collectLatest {
            recoverAfterDelay(executor, session)
        }
    }
}
