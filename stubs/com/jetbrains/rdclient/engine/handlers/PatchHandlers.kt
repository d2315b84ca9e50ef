// Stand-in for the thin-client layer (host): a handler of one kind of step of a backend patch, and
// what it is given to work in: the session, and coroutines that end with it.
package com.jetbrains.rdclient.engine.handlers

import com.jetbrains.rdclient.client.ClientAppSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FrontendRdPatchHandlerContext(val session: ClientAppSession) {
    fun launch(coroutineStart: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit): Job =
        session.coroutineScope.launch(start = coroutineStart, block = block)
}

interface FrontendRdPatchItemPerformOnlyHandler<TVersion, TItem> {
    fun perform(item: TItem, context: FrontendRdPatchHandlerContext)
}
