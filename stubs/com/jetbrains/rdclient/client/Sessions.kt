// Stand-in for the thin-client layer (host): the sessions a frontend holds with the backend. The
// host stand-in makes one per open project, over the backend stand-in's protocol.
package com.jetbrains.rdclient.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol

class ClientAppSession(val protocol: IProtocol) {
    /** The backend's process: the backend stand-in runs in this one. */
    val backendPid: Long get() = ProcessHandle.current().pid()

    private val services = HashMap<Class<*>, Any>()

    /** Cancelled when the session's connection ends. */
    val coroutineScope: kotlinx.coroutines.CoroutineScope =
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default)
            .also { scope -> protocol.lifetime.onTermination { scope.coroutineContext[kotlinx.coroutines.Job]?.cancel() } }

    /** The project session over this session; null once its project is closed. */
    val projectSessionState = kotlinx.coroutines.flow.MutableStateFlow<ClientProjectSession?>(null)

    /** The session's own instance of [serviceClass], made on the first request with the session and its scope. */
    fun <T> getService(serviceClass: Class<T>): T? = synchronized(services) {
        serviceClass.cast(services.getOrPut(serviceClass) {
            com.intellij.ide.plugins.instantiate(serviceClass, this, coroutineScope)
        })
    }

    init {
        // The patch engine starts with the session, so no step the backend sends is missed.
        getService(com.jetbrains.rdclient.patches.FrontendPatchEngineHost::class.java)
    }
}

class ClientProjectSession(override val project: Project, val appSession: ClientAppSession) : com.intellij.openapi.client.ClientProjectSession {
    init {
        appSession.projectSessionState.value = this
        appSession.protocol.lifetime.onTermination { appSession.projectSessionState.compareAndSet(this, null) }
    }

    companion object {
        val KEY = Key.create<ClientProjectSession>("ClientProjectSession")
    }
}

val Project.frontendProjectSession: ClientProjectSession
    get() = getUserData(ClientProjectSession.KEY) ?: throw IllegalStateException("$this has no backend session")

@JvmName("findFrontendProjectSession")
fun Project.getFrontendProjectSession(): ClientProjectSession = frontendProjectSession
