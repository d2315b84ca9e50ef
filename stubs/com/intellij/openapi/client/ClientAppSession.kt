// Stand-in for the IDE platform (host): a client's session with the application. The thin-client
// layer's session, which holds the backend's protocol, is that session here.
package com.intellij.openapi.client

typealias ClientAppSession = com.jetbrains.rdclient.client.ClientAppSession
