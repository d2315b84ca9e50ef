package com.jetbrains.rider.diagnostics.dotnetSelfProfiling

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.getProtocolManager

/**
 * The IDE's own .NET processes: the backend process of each protocol host, each process once.
 */
object DotnetSelfProfilingProcesses {
  fun getProcesses(): List<ProfiledProcessInfo> =
    getProtocolManager(ApplicationManager.getApplication()).protocolHosts
      .filterIsInstance<IProtocolHostWithBackend>()
      .mapNotNull { it.resharperProcess }
      .map { ProfiledProcessInfo(it.backendPid, "Backend") }
      .distinctBy { it.pid }
}
