/*
 * An application service that keeps one sidecar initializer per environment, so repeated requests
 * for the same environment reuse a single sidecar.
 */
package com.jetbrains.rider.ijent.sidecar

import com.intellij.openapi.components.Service
import com.jetbrains.rd.util.concurrentMapOf
import com.jetbrains.rider.environment.RiderEnvironment

@Service
class RiderIjentSidecarsManager {
  private val environmentToDotNetApi = concurrentMapOf<RiderEnvironment, RiderIjentSidecarInitializer>()

  suspend fun getDotNetApi(environment: RiderEnvironment): RiderIjentDotNetApi {
    // computeIfAbsent only builds the initializer, which starts nothing itself; the process is
    // started afterwards, outside the map operation.
    val sidecarInitializer = environmentToDotNetApi.computeIfAbsent(environment) { RiderIjentSidecarInitializer(environment) }

    return sidecarInitializer.initializeAndGetApi()
  }
}
