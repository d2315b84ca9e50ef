// Stand-in for the IDE platform (host): which client a piece of work is done for. The stand-in
// host has one client, the local one, and every piece of work is its.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
    companion object {
        val localId = ClientId("Host")

        val currentOrNull: ClientId? get() = localId
    }
}
