package com.jetbrains.rider.ijent.extensions

import com.intellij.platform.eel.path.EelPath
import com.jetbrains.rd.ide.model.RdPath

/** The path in the environment its context id names. */
fun RdPath.toEelPath(): EelPath = EelPath.parse(value, InteractionContextId.getDescriptor(contextId))
