/*
 * Answers the model's assembly name and file version info requests by passing each path to the
 * .NET API of the environment that owns the path's interaction context, then converting the result
 * back to rd types.
 */
package com.jetbrains.rider.ijent.dotnet

import com.intellij.openapi.components.service
import com.intellij.openapi.rd.util.setSuspend
import com.jetbrains.rd.ide.model.InteractionContextModel
import com.jetbrains.rd.ide.model.RdAssemblyName
import com.jetbrains.rd.ide.model.RdFileVersionInfo
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rider.environment.RiderEnvironments
import com.jetbrains.rider.ijent.extensions.InteractionContextId
import com.jetbrains.rider.ijent.extensions.toEelPath
import com.jetbrains.rider.ijent.sidecar.RiderIjentDotNetApi
import kotlinx.coroutines.Dispatchers

internal class RiderIjentDotnet(model: InteractionContextModel) {
  init {
    // setSuspend runs the handler as a suspend function on Dispatchers.IO, so the environment call
    // does not block the calling thread; the first lambda argument is ignored.
    model.getAssemblyName.setSuspend(Dispatchers.IO) { _, pathToAssembly: RdPath ->
      getAssemblyName(pathToAssembly)
    }

    model.getFileVersionInfo.setSuspend(Dispatchers.IO) { _, pathToFile: RdPath ->
      getFileVersionInfo(pathToFile)
    }
  }

  /**
   * The API is looked up from each path's own context ID, so requests on one model can reach
   * different environments.
   */
  private suspend fun getAssemblyName(pathToAssembly: RdPath): RdAssemblyName =
    getDotNetApi(pathToAssembly).getAssemblyName(pathToAssembly.toEelPath()).toRd()

  private suspend fun getFileVersionInfo(pathToFile: RdPath): RdFileVersionInfo =
    getDotNetApi(pathToFile).getFileVersionInfo(pathToFile.toEelPath()).toRd()

  // Resolves the environment owning the path's interaction context and returns its .NET API
  private suspend fun getDotNetApi(path: RdPath): RiderIjentDotNetApi {
    val descriptor = InteractionContextId.getDescriptor(path.contextId)
    return service<RiderEnvironments>()
      .initializeAndGetEnvironment(descriptor).getDotNetApi()
  }
}
