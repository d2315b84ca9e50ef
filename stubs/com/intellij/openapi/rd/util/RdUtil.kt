// Stand-in for the IDE platform's protocol helpers (host): the event thread as a coroutine
// context, and a session's lifetime.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.ClientAppSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [block] on the event thread and gives its result. */
suspend fun <T> withUiContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.EDT, block)

/** Ends when the session's connection ends. */
fun ClientAppSession.getLifetime(): Lifetime = protocol.lifetime
