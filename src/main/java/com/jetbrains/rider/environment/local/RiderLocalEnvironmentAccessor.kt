/*
 * Serves environment lookups from the local process. A name found on PATH is turned into a Path,
 * and a name not found gives null.
 */
package com.jetbrains.rider.environment.local

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.util.EnvironmentUtil
import com.jetbrains.rider.environment.EnvironmentAccessor
import java.nio.file.Path

object RiderLocalEnvironmentAccessor : EnvironmentAccessor {
  override suspend fun findExeFileInPath(fileBaseName: String): Path? = PathEnvironmentVariableUtil.findInPath(fileBaseName)?.toPath()

  override suspend fun getEnvironmentMap(): Map<String, String> = EnvironmentUtil.getEnvironmentMap()
}
