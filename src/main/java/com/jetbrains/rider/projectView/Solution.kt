package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.protocol.protocolHost

/**
 * The project's solution model, bound at the root of its protocol on first access.
 */
val Project.solution: Solution get() = protocolHost.protocol.getOrCreateExtension(Solution::class) { Solution() }
