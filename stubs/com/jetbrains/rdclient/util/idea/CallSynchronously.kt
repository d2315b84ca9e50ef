// Stand-in for the thin-client layer (host): a call whose answer the caller waits for.
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Sends the request over [protocol] and waits for the answer; null when the call is cancelled, its
 * lifetime ends or no answer comes in time. A fault throws.
 */
fun <TReq, TRes> IRdCall<TReq, TRes>.callSynchronously(request: TReq, protocol: IProtocol, lifetime: Lifetime, timeouts: RpcTimeouts): TRes? {
    val task = start(lifetime, request)
    val answered = CountDownLatch(1)
    task.result.advise(lifetime) { if (it != null) answered.countDown() }
    lifetime.onTermination { answered.countDown() }
    if (!answered.await(timeouts.errorAwaitTime, TimeUnit.MILLISECONDS)) {
        Logger.getInstance("callSynchronously").warn("No answer over ${protocol.name} in ${timeouts.errorAwaitTime} ms")
        return null
    }
    return when (val result = task.result.value) {
        is RdTaskResult.Success -> result.value
        is RdTaskResult.Fault -> throw RuntimeException(result.reasonMessage)
        else -> null
    }
}
