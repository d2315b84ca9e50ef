/*
 * Gives every Solution a projectModelView extension, looked up by name.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

val Solution.projectModelView get() = getOrCreateExtension("projectModelView", ::ProjectModelView)
