package com.jetbrains.rider.ijent.extensions

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.provider.LocalEelDescriptor

/**
 * The ids by which the backend names interaction contexts, the environments it works in. Only
 * this machine's own environment is known here.
 */
object InteractionContextId {
    const val LOCAL = "local"

    /** The descriptor of the environment [id] names; an unknown id is an error. */
    fun getDescriptor(id: String): EelDescriptor = when (id) {
        LOCAL -> LocalEelDescriptor
        else -> throw IllegalArgumentException("Unknown interaction context id '$id'")
    }
}
