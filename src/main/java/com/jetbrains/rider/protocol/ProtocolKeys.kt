package com.jetbrains.rider.protocol

import com.intellij.openapi.util.Key

object ProtocolKeys {
    /** The protocol host of a project, put on the project when its host is created. */
    val protocolHostKey = Key<IProtocolHost>("ProtocolHost")
}
