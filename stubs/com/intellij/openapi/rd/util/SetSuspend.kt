// Stand-in for the IDE platform's protocol helpers (host): answering a call with a suspending
// handler, which runs as a coroutine in the given context.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.coroutines.CoroutineContext

fun <TReq, TRes> IRdCall<TReq, TRes>.setSuspend(coroutineContext: CoroutineContext, handler: suspend (Lifetime, TReq) -> TRes) =
    (this as RdCall<TReq, TRes>).setSuspend(coroutineContext, handler)
