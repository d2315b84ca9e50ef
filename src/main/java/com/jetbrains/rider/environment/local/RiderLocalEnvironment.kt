package com.jetbrains.rider.environment.local

import com.intellij.openapi.application.PathManager
import java.io.File
import java.nio.file.Path

/**
 * The local installation: the backend's bundled binaries under the IDE home, and its log config.
 */
object RiderLocalEnvironment {
  fun getBundledBinDirectory(): Path = Path.of(PathManager.getHomePath(), "lib", "backend")

  /** A file under the bundled binaries; whether it exists is not checked. */
  fun getBundledFile(relativePath: String): File = getBundledBinDirectory().resolve(relativePath).toFile()

  /** The log config the backend starts with: a customized one where a provider gives it, else the bundled log.xml. */
  fun getLogBackendConf(): String =
    (RiderCustomBackendLogXmlPathProvider.getBackendLogXmlPath() ?: getBundledBinDirectory().resolve("log.xml")).toString()
}
