package com.jetbrains.rider.ijent.extensions

import com.jetbrains.rd.ide.model.RdPath

/** A path of this machine, as the backend names it. */
fun String.toRdPath(): RdPath = RdPath(InteractionContextId.LOCAL, this)
