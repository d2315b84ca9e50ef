/*
 * Gets the .NET API for a RiderEnvironment by handing the environment to the application-level
 * sidecars manager.
 */
package com.jetbrains.rider.ijent.dotnet

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rider.environment.RiderEnvironment
import com.jetbrains.rider.ijent.sidecar.RiderIjentDotNetApi
import com.jetbrains.rider.ijent.sidecar.RiderIjentSidecarsManager

/**
 * A missing manager service throws.
 */
suspend fun RiderEnvironment.getDotNetApi(): RiderIjentDotNetApi {
  // The manager is looked up again on each call, and this function keeps nothing.
  return (ApplicationManager.getApplication().getService(RiderIjentSidecarsManager::class.java)
         ?: throw RuntimeException("Cannot find service ${RiderIjentSidecarsManager::class.java.name} (classloader=${RiderIjentSidecarsManager::class.java.classLoader}, client=${ClientId.currentOrNull})"))
         .getDotNetApi(this)
}
