package com.jetbrains.rider.protocol

import com.intellij.openapi.project.Project
import com.jetbrains.rd.protocol.ProtocolExtListenerManager
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdclient.client.ClientAppSession

/**
 * The backend process a frontend started and talks to.
 */
class BackendProcess(val backendPid: Long)

/**
 * A connection to a backend process: the session it was opened over, the project attached to it
 * (null until one is), the listeners it hands the solution's models to, and the backend process
 * (null while none is known).
 */
interface IProtocolHostWithBackend : IProtocolHost {
    val project: IPropertyView<Project?>
    val session: ClientAppSession
    val protocolExtListenerManager: ProtocolExtListenerManager
    val resharperProcess: BackendProcess?

    val isProjectAttached: Boolean get() = project.value != null
}
