/*
 * Runs port searches through NetworkUtils and pairs two of them for a sender and a receiver; the
 * banned-ports overload also bans the sender's result from the receiver search.
 */
package com.jetbrains.rider.util

import com.intellij.util.NetworkUtils
import org.jetbrains.annotations.ApiStatus

/**
 * Finds free port numbers.
 * The provided ports will not necessarily be available at the moment of usage.
 */
object NetUtils {
  @Deprecated("Use NetworkUtils.findFreePort() instead")
  @ApiStatus.ScheduledForRemoval
  fun findFreePort(port: Int) = NetworkUtils.findFreePort(port)

  @Deprecated("Use NetworkUtils.findFreePort() instead")
  @ApiStatus.ScheduledForRemoval
  fun findFreePort(port: Int, bannedPorts: Set<Int>) = NetworkUtils.findFreePort(port, bannedPorts)

  fun findFreePorts(senderPort: Int, receiverPort: Int): Pair<Int, Int> {
    // Unlike the overload below, these two searches share no banned set.
    return findFreePort(senderPort) to findFreePort(receiverPort)
  }

  fun findFreePorts(senderPort: Int, receiverPort: Int, bannedPorts: Set<Int>): Pair<Int, Int> {
    val sender = findFreePort(senderPort, bannedPorts)
    // The receiver search gets the caller's banned ports plus the sender's chosen port.
    val receiver = findFreePort(receiverPort, bannedPorts.union(listOf(sender)))
    return sender to receiver
  }
}
