/*
 * Collects the diagnostic special paths for the IDE. These are the backend log file, added only
 * when the protocol logger model already knows its path, and the backend log configuration. On
 * Linux, any desktop entry files that exist are added as well. Without a project, the default
 * project's protocol is used. A missing backend log path only logs a warning, so early in startup
 * the list can lack that entry.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.diagnostic.specialPaths.SpecialPathEntry
import com.intellij.diagnostic.specialPaths.SpecialPathsProvider
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.AppUIUtil
import com.jetbrains.ide.model.loggers.loggerModel
import com.jetbrains.rider.environment.local.RiderLocalEnvironment
import com.jetbrains.rider.protocol.protocol
import java.nio.file.Files
import java.nio.file.Paths

private val logger = logger<RiderApplicationSpecialPathsProvider>()

internal class RiderApplicationSpecialPathsProvider : SpecialPathsProvider {
    override fun collectPaths(project: Project?): List<SpecialPathEntry> {

        val protocol = project?.protocol ?: ProjectManager.getInstance().defaultProject.protocol

        return buildList {
            protocol.loggerModel.backendLogFilePath.valueOrNull?.let {
                add(SpecialPathEntry("LOGS backend log", it, SpecialPathEntry.Kind.File))
            } ?: run {
                logger.warn("backend.log path is not available yet")
            }

            add(SpecialPathEntry("LOG CONF backend", RiderLocalEnvironment.getLogBackendConf(), SpecialPathEntry.Kind.File))

            if (SystemInfo.isLinux) {
                val homeDir = System.getProperty("user.home")

                // Both entries are named after the frame class: a frame class X gives
                // ~/.local/share/applications/X.desktop and /usr/share/applications/X.desktop.
                // Each one is added only if it exists as a regular file.
                val userEntry = Paths.get(homeDir, ".local/share/applications/${AppUIUtil.getFrameClass()}.desktop")
                val systemEntry = Paths.get("/usr/share/applications/${AppUIUtil.getFrameClass()}.desktop")

                if (Files.isRegularFile(userEntry)) {
                    add(SpecialPathEntry("User desktop entry", userEntry.toString(), SpecialPathEntry.Kind.File))
                }

                if (Files.isRegularFile(systemEntry)) {
                    add(SpecialPathEntry("System desktop entry", systemEntry.toString(), SpecialPathEntry.Kind.File))
                }
            }
        }
    }
}
