package com.jetbrains.rider.environment

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The machine a project's backend and tools run on.
 */
interface RiderEnvironment

/**
 * This machine.
 */
object LocalRiderEnvironment : RiderEnvironment

@Service(Service.Level.APP)
class RiderEnvironments {
    /** A project opened from a folder of this machine runs here. */
    suspend fun initializeAndGetEnvironment(project: Project): RiderEnvironment = LocalRiderEnvironment
}
