package com.jetbrains.rider.protocol

import com.intellij.openapi.util.Key

object ProtocolKeys {
    /** The connection a project's solution was opened over. */
    val protocolHostKey = Key<IProtocolHost>("ProtocolHost")
}
