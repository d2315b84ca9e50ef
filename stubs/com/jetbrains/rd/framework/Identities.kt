// Stand-in for the protocol framework's identities: which side of a connection a protocol is. The
// entities here are named by their place in the model, so both sides name them alike.
package com.jetbrains.rd.framework

enum class IdKind { Client, Server }

interface IIdentities {
    val kind: IdKind
}

class Identities(override val kind: IdKind) : IIdentities
