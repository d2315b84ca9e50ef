// Stand-in for the thin-client layer (host): the sessions a frontend holds with the backend. The
// host stand-in makes one per open project, over the backend stand-in's protocol.
package com.jetbrains.rdclient.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol

class ClientAppSession(val protocol: IProtocol) {
    /** The backend's process: the backend stand-in runs in this one. */
    val backendPid: Long get() = ProcessHandle.current().pid()
}

class ClientProjectSession(override val project: Project, val appSession: ClientAppSession) : com.intellij.openapi.client.ClientProjectSession {
    companion object {
        val KEY = Key.create<ClientProjectSession>("ClientProjectSession")
    }
}

val Project.frontendProjectSession: ClientProjectSession
    get() = getUserData(ClientProjectSession.KEY) ?: throw IllegalStateException("$this has no backend session")

@JvmName("findFrontendProjectSession")
fun Project.getFrontendProjectSession(): ClientProjectSession = frontendProjectSession
