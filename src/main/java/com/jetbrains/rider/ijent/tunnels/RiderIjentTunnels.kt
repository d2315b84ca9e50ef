package com.jetbrains.rider.ijent.tunnels

import com.jetbrains.rd.ide.model.InteractionContextModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope

/**
 * Made by RiderIjentHost.listen for each interaction context model. Nothing in the tree says what
 * it serves, so it holds only what it is made with.
 */
class RiderIjentTunnels(val lifetime: Lifetime, val model: InteractionContextModel, val scope: CoroutineScope)
