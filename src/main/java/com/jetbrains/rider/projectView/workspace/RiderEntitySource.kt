package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource

/**
 * The sources of the entities mirrored from the backend's project model.
 */
interface RiderEntitySource : EntitySource
