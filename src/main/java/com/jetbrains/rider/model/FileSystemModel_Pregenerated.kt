package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

/**
 * Returns the fileSystemModel extension, creating it with the no-arg constructor on first access.
 */
val Solution.fileSystemModel get() = getOrCreateExtension("fileSystemModel", ::FileSystemModel)
