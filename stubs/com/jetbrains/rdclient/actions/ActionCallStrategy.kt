// Stand-in for the thin-client layer (host): where an action runs, the frontend or the backend.
package com.jetbrains.rdclient.actions

enum class ActionCallStrategy {
    BackendOnly,
    BackendFirst,
    FrontendFirst,
    FrontendOnly
}
