/*
 * Gets or, on first access, creates the Solution's riderSolutionLifecycle extension.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

val Solution.riderSolutionLifecycle get() = getOrCreateExtension("riderSolutionLifecycle", ::RiderSolutionLifecycle)
