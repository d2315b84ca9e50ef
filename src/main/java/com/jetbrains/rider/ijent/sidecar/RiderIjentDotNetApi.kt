/*
 * Asks a sidecar process for a .NET file's assembly name or file version info. Each Path overload
 * converts the path with the process's environment descriptor and delegates to its EelPath
 * overload, which sends the path as a string over the process's rd model.
 */
package com.jetbrains.rider.ijent.sidecar

import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.provider.asEelPath
import com.jetbrains.ijent.sidecar.models.IjentSidecarModel
import com.jetbrains.rider.ijent.sidecar.models.DotNetAssemblyName
import com.jetbrains.rider.ijent.sidecar.models.DotNetFileVersionInfo
import com.jetbrains.rider.ijent.sidecar.models.fromRd
import java.nio.file.Path

class RiderIjentDotNetApi(private val process: IjentSidecarProcess) {
  private val model: IjentSidecarModel = process.model

  suspend fun getAssemblyName(path: Path): DotNetAssemblyName =
    getAssemblyName(path.asEelPath(process.environment.descriptor))

  suspend fun getAssemblyName(eelPath: EelPath): DotNetAssemblyName =
    model.getAssemblyName.startSuspending(eelPath.toString()).fromRd()

  suspend fun getFileVersionInfo(path: Path): DotNetFileVersionInfo =
    getFileVersionInfo(path.asEelPath(process.environment.descriptor))

  suspend fun getFileVersionInfo(eelPath: EelPath): DotNetFileVersionInfo =
    model.getFileVersionInfo.startSuspending(eelPath.toString()).fromRd()
}
