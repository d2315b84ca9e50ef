package com.jetbrains.rider.protocol.components

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rdclient.client.ClientAppSession
import java.util.WeakHashMap

/**
 * The solution a backend session has open, at most one: setting it binds it at the root of the
 * session's protocol, so the backend sees it.
 */
class SolutionHost private constructor(private val session: ClientAppSession) {
    @Volatile
    var solution: Solution? = null
        private set

    /** Throws unless the session is alive and has no solution. */
    fun assertReadyForSolution() {
        check(session.protocol.lifetime.isAlive) { "The session with the backend has ended" }
        check(solution == null) { "The session has a solution already" }
    }

    fun set(solution: Solution) = synchronized(this) {
        assertReadyForSolution()
        val bound = session.protocol.getOrCreateExtension(Solution::class) { solution }
        check(bound === solution) { "Another solution is bound to the protocol already" }
        this.solution = solution
    }

    fun remove(solution: Solution) = synchronized(this) {
        if (this.solution === solution) this.solution = null
    }

    companion object {
        private val hosts = WeakHashMap<ClientAppSession, SolutionHost>()

        fun getInstance(session: ClientAppSession): SolutionHost = synchronized(hosts) { hosts.getOrPut(session) { SolutionHost(session) } }
    }
}
