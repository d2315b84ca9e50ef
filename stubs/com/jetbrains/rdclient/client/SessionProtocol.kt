// Stand-in for the thin-client layer (host): a session's protocol, as the code reads it.
package com.jetbrains.rdclient.client

import com.jetbrains.rd.framework.IProtocol

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val ClientAppSession.protocol: IProtocol get() = this.protocol
