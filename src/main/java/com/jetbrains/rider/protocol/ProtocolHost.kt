package com.jetbrains.rider.protocol

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.frontendProjectSession

/**
 * The frontend's connection to a backend: its protocol, alive for the protocol's lifetime.
 */
interface IProtocolHost {
    val protocol: IProtocol
    val lifetime: Lifetime
}

/**
 * The connection of one project, over the session the host opened with the project's backend.
 */
@Service(Service.Level.PROJECT)
class ProtocolHost(private val project: Project) : IProtocolHostWithBackend {
    override val protocol: IProtocol get() = project.frontendProjectSession.appSession.protocol
    override val lifetime: Lifetime get() = protocol.lifetime
    override val resharperProcess: BackendProcess get() = BackendProcess(project.frontendProjectSession.appSession.backendPid)

    init {
        project.putUserData(ProtocolKeys.protocolHostKey, this)
    }
}

val Project.protocolHost: IProtocolHost get() = service<ProtocolHost>()
