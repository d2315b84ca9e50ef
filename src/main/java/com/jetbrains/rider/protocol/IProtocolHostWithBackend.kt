package com.jetbrains.rider.protocol

/**
 * The backend process a frontend started and talks to.
 */
class BackendProcess(val backendPid: Long)

/**
 * A protocol host whose other end is a backend process; resharperProcess is null while no backend
 * process is known.
 */
interface IProtocolHostWithBackend : IProtocolHost {
    val resharperProcess: BackendProcess?
}
