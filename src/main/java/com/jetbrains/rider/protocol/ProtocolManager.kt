package com.jetbrains.rider.protocol

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.framework.IProtocol
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The connections to backends that projects hold. A project's connection is attached to it when
 * it is first asked for, and detached when it is released.
 */
@Service(Service.Level.APP)
open class ProtocolManager {
    private val hosts = CopyOnWriteArrayList<IProtocolHost>()

    open val protocolHosts: List<IProtocolHost> get() = hosts.toList()

    fun getOrCreate(project: Project): IProtocolHost {
        val host = project.service<ProtocolHost>()
        host.project.set(project)
        hosts.addIfAbsent(host)
        return host
    }

    fun release(host: IProtocolHost) {
        hosts.remove(host)
        (host as? ProtocolHost)?.project?.set(null)
    }
}

fun getProtocolManager(application: Application): ProtocolManager = application.service()

/**
 * The project's protocol. The default project has no host of its own, so it uses the first host
 * known to the application's protocol manager.
 */
val Project.protocol: IProtocol
    get() = if (isDefault) getProtocolManager(application).protocolHosts.first().protocol else protocolHost.protocol
