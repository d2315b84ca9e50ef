package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.util.registry.Registry

// Put feature toggles here for now
private fun getBackgroundProcessingEnabled(): Boolean {
    return Registry.`is`("rider.vfs.listener.background.processing.enabled")
}
