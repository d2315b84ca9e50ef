package com.jetbrains.rider.environment

import java.nio.file.Path

/**
 * What an environment, local or remote, tells about its executables and variables.
 */
interface EnvironmentAccessor {
  /** The executable of that base name found on the environment's PATH; null when there is none. */
  suspend fun findExeFileInPath(fileBaseName: String): Path?

  suspend fun getEnvironmentMap(): Map<String, String>
}
