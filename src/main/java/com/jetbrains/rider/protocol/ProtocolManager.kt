package com.jetbrains.rider.protocol

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.framework.IProtocol

/**
 * The application's protocol hosts: one for each open project, in the order they were opened.
 */
@Service(Service.Level.APP)
class ProtocolManager {
    val protocolHosts: List<IProtocolHost> get() = ProjectManager.getInstance().openProjects.map { it.protocolHost }
}

fun getProtocolManager(application: Application): ProtocolManager = application.service()

/**
 * The project's protocol. The default project has no host of its own, so it uses the first host
 * known to the application's protocol manager.
 */
val Project.protocol: IProtocol
    get() = if (isDefault) getProtocolManager(com.intellij.util.application).protocolHosts.first().protocol else protocolHost.protocol
