package com.jetbrains.rider.editorActions

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rider.model.rdShellModel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Pings the backend and returns once it answered: the time this takes is how long the backend is
 * busy.
 */
internal suspend fun checkThatTheJobDone(session: ClientAppSession) {
    session.protocol.rdShellModel.ping.startSuspending(session.protocol.lifetime, Unit)
}

/** Suspends until the property turns true. */
internal suspend fun IOptPropertyView<Boolean>.awaitInitialized() {
    suspendCancellableCoroutine { continuation ->
        val lifetime = Lifetime.define()
        continuation.invokeOnCancellation { lifetime.terminate() }
        advise(lifetime) { value ->
            if (value && continuation.isActive) {
                lifetime.terminate()
                continuation.resume(Unit)
            }
        }
    }
}
