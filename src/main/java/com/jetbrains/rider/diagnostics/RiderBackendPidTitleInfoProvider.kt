/*
 * Supplies the window title part holding the backend process id. The part is active only when
 * running from sources, from a dev build or in sandbox mode, or when the registry key is set.
 * getValue resolves the protocol host and reads the pid from it. A non-default project uses its
 * own host; the default project uses the first host registered with the application's protocol
 * manager.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.impl.simpleTitleParts.SimpleTitleInfoProvider
import com.intellij.openapi.wm.impl.simpleTitleParts.TitleInfoOption
import com.intellij.util.getApplication
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.ProtocolKeys
import com.jetbrains.rider.protocol.getProtocolManager

/**
 * Shows the PID of the backend process in the window title.
 */
internal class RiderBackendPidTitleInfoProvider : SimpleTitleInfoProvider(TitleInfoOption.ALWAYS_ACTIVE) {

    override fun isActive(project: Project) = PluginManagerCore.isRunningFromSources()
                                              || AppMode.isRunningFromDevBuild()
                                              || System.getProperty("idea.plugin.in.sandbox.mode").toBoolean()
                                              || Registry.`is`("rider.window.title.always.show.backend.pid")

    override fun getValue(project: Project): String {
        // For example, pid 1234 becomes "[1234]", and a missing host or pid gives an empty string.
        return backendPid(project)?.let { "[$it]" } ?: ""
    }

    private fun backendPid(project: Project): Long? {
        // The try covers the host lookup and its cast as well, so any failure is logged as an
        // error and yields no pid instead of breaking the title.
        return try {
            backendHost(project)?.resharperProcess?.backendPid
        } catch (t: Throwable) {
            Logger.getInstance(RiderBackendPidTitleInfoProvider::class.java).error(t)
            null
        }
    }

    private fun backendHost(project: Project): IProtocolHostWithBackend? {
        return if (!project.isDefault) {
            project.getUserData(ProtocolKeys.protocolHostKey) as? IProtocolHostWithBackend
        } else {
            getProtocolManager(getApplication()).protocolHosts.firstOrNull() as IProtocolHostWithBackend?
        }
    }
}
