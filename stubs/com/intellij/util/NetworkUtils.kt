// Stand-in for the IDE platform (host): finds ports no one listens on.
package com.intellij.util

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket

object NetworkUtils {
    /** The first port from [port] up that is not banned and can be bound on this machine. */
    @JvmStatic
    fun findFreePort(port: Int, bannedPorts: Set<Int> = emptySet()): Int =
        (port..65535).firstOrNull { it !in bannedPorts && canBind(it) } ?: throw IOException("No free port from $port")

    private fun canBind(port: Int): Boolean =
        try {
            ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close()
            true
        } catch (e: IOException) {
            false
        }
}
