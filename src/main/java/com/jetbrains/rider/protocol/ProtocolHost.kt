/*
 * Gives each project one ProtocolHost service. The host reaches its session, protocol and lifetime
 * anew on each access, through the project's frontend project session. The host puts itself on the
 * project under ProtocolKeys.protocolHostKey when it is created. Its project property starts as
 * null; ProtocolManager.getOrCreate fills it and release clears it.
 */
package com.jetbrains.rider.protocol

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.protocol.ProtocolExtListenerManager
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdclient.client.ClientAppSession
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
class ProtocolHost(private val ownProject: Project) : IProtocolHostWithBackend {
    /**
     * This holds null until ProtocolManager.getOrCreate sets it.
     */
    override val project: Property<Project?> = Property(null)
    /**
     * The getter looks the session up on every access, so protocol and lifetime follow whatever
     * session the project has at that moment.
     */
    override val session: ClientAppSession get() = ownProject.frontendProjectSession.appSession
    override val protocol: IProtocol get() = session.protocol
    override val lifetime: Lifetime get() = protocol.lifetime
    /**
     * The manager is made on first use and is tied to the project's lifetime, not to the
     * protocol's.
     */
    override val protocolExtListenerManager: ProtocolExtListenerManager by lazy { ProtocolExtListenerManager(ownProject.lifetime) }

    /**
     * Each read builds a new BackendProcess, and it is never null here.
     */
    override val resharperProcess: BackendProcess get() = BackendProcess(session.backendPid)

    /**
     * This runs when the service is created, so the key holds a value from the first time the host
     * is requested.
     */
    init {
        ownProject.putUserData(ProtocolKeys.protocolHostKey, this)
    }
}

/**
 * This reads the service directly and does not go through ProtocolManager, so the host's project
 * property is not set on this path.
 */
val Project.protocolHost: IProtocolHost get() = service<ProtocolHost>()
