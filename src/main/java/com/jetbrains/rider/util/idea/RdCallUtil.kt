package com.jetbrains.rider.util.idea

import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.services.IdeBackend

/**
 * Calls the backend and waits for its answer while [lifetime] lives. Gives null when the backend is
 * not connected or the call does not succeed.
 */
fun <TReq, TRes> IRdCall<TReq, TRes>.syncFromBackend(request: TReq, backend: IdeBackend, lifetime: Lifetime): TRes? {
    if (!backend.protocol.wire.connected.value || lifetime.isNotAlive) return null
    return try {
        sync(request)
    } catch (e: Exception) {
        null
    }
}
