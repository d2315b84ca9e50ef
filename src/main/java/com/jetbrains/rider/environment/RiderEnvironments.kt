package com.jetbrains.rider.environment

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.provider.LocalEelDescriptor
import com.jetbrains.rider.environment.local.RiderLocalEnvironment

/**
 * Finds the environment of a machine by its descriptor, or of a project. Only this machine's own
 * environment can be had; another descriptor is refused, and a project opened from a folder of
 * this machine runs here.
 */
@Service
class RiderEnvironments {
    suspend fun initializeAndGetEnvironment(descriptor: EelDescriptor): RiderEnvironment {
        if (descriptor == LocalEelDescriptor) return RiderLocalEnvironment
        throw IllegalArgumentException("No environment is known for $descriptor")
    }

    suspend fun initializeAndGetEnvironment(project: Project): RiderEnvironment = RiderLocalEnvironment
}
