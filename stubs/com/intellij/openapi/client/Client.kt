// Stand-in for the IDE platform (host): the client sessions of a project. The host opens one
// frontend session per project, over the backend stand-in's protocol.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.client.frontendProjectSession

enum class ClientKind { LOCAL, FRONTEND }

interface ClientProjectSession {
    val project: Project
}

object ClientSessionsManager {
    @JvmStatic
    fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
        if (kind == ClientKind.FRONTEND) listOfNotNull(runCatching { project.frontendProjectSession }.getOrNull()) else emptyList()
}
