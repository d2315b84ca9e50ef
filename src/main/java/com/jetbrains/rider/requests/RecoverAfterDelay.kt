/*
 * Waits one second, then runs recoverIfNeeded, logging any exception instead of letting it end the
 * calling coroutine.
 */
package com.jetbrains.rider.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.diagnostic.runAndLogException
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

internal suspend fun AutoRecoveringActivity.recoverAfterDelay(executor: FrontendAsyncRequestExecutor, session: ClientAppSession) {
    // When collectLatest in watchRequests gets a newer trigger, this delay is cancelled, so bursts
    // of triggers lead to a single recovery.
    delay(1.seconds)
    fileLogger().runAndLogException {
        recoverIfNeeded(executor, session)
    }
}
