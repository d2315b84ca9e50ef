package com.jetbrains.rider.protocol

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rdclient.client.ClientProjectSession
import kotlinx.coroutines.flow.StateFlow

/** The project session over this session, and each that follows it; null while there is none. */
val ClientAppSession.projectSessionFlow: StateFlow<ClientProjectSession?> get() = projectSessionState
