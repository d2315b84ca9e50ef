package com.jetbrains.rider.environment

import com.intellij.platform.eel.provider.LocalEelDescriptor
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * The port a program started in this environment connects to, to reach the socket server of
 * [protocol] for as long as [lifetime] lives. A program on this machine reaches the server's own
 * port; no other machine's environment can be had here to forward it to.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun RiderEnvironment.prepareServerPort(lifetime: Lifetime, protocol: IProtocol): Int {
    val port = (protocol.wire as SocketWire.Server).port
    check(descriptor == LocalEelDescriptor) { "Cannot forward port $port to $descriptor" }
    return port
}
