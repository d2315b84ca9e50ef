// Stand-in for the IDE platform's protocol helpers (host): a session's lifetime.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.ClientAppSession

/** Ends when the session's connection ends. */
fun ClientAppSession.getLifetime(): Lifetime = protocol.lifetime
