/*
 * Gives each Solution one DotTraceSdkModel, created on first access under a fixed name.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

val Solution.dotTraceSdkModel: DotTraceSdkModel get() = getOrCreateExtension("dotTraceSdkModel", ::DotTraceSdkModel)
