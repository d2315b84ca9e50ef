package com.jetbrains.rider.protocol

import com.intellij.openapi.project.Project
import com.jetbrains.rd.protocol.ProtocolExtListenerManager
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdclient.client.ClientAppSession

/**
 * A connection to a backend process: the session it was opened over, the project attached to it
 * (null until one is), and the listeners it hands the solution's models to.
 */
interface IProtocolHostWithBackend : IProtocolHost {
    val project: IPropertyView<Project?>
    val session: ClientAppSession
    val protocolExtListenerManager: ProtocolExtListenerManager

    val isProjectAttached: Boolean get() = project.value != null
}
