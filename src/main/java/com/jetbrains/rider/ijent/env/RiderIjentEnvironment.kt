package com.jetbrains.rider.ijent.env

import com.jetbrains.rd.ide.model.InteractionContextModel

/**
 * Made by RiderIjentHost.listen for each interaction context model. Nothing in the tree says what
 * it serves, so it holds only what it is made with.
 */
class RiderIjentEnvironment(val model: InteractionContextModel)
