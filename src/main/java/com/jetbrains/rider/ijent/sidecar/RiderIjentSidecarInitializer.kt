/*
 * Starts the sidecar for one environment lazily, on the first call to initializeAndGetApi, and
 * keeps the resulting API. Later and concurrent callers get that same instance.
 */
package com.jetbrains.rider.ijent.sidecar

import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.coroutines.synchronizeWith
import com.jetbrains.rider.environment.RiderEnvironment

class RiderIjentSidecarInitializer(private val environment: RiderEnvironment) {
  /**
   * The scope is a child of the environment's scope, so it ends when the environment's scope does.
   */
  private val sideCarScope = environment.getChildScope("Rider Ijent Sidecar for ${environment.descriptor}")

  private val sideCarInitializer: SuspendingLazy<RiderIjentDotNetApi> = sideCarScope.suspendingLazy {
    startSidecar()
  }

  private suspend fun startSidecar(): RiderIjentDotNetApi {
    // The sidecar lives as long as the scope
    val lifetime = LifetimeDefinition().apply {
      synchronizeWith(sideCarScope)
    }.lifetime
    val process = IjentSidecarProcess.start(lifetime, environment)

    return RiderIjentDotNetApi(process)
  }

  suspend fun initializeAndGetApi(): RiderIjentDotNetApi = sideCarInitializer.getValue()
}
