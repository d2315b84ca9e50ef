package com.jetbrains.rider.environment.local

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import java.nio.file.Path

/**
 * Allows to redefine path to log config
 */
interface RiderCustomBackendLogXmlPathProvider {
  companion object {
    val EP_NAME = ExtensionPointName.create<RiderCustomBackendLogXmlPathProvider>("com.intellij.rider.backendLogXmlPathProvider")

    /**
     * Obtains customized path
     */
    fun getBackendLogXmlPath(): Path? {
      // Providers returning null are skipped. With several paths, an error is logged but the first
      // in extension order is still used.
      val paths = EP_NAME.extensionList.mapNotNull { it.getBackendLogXmlPath() }
      if (paths.size > 1) {
        Logger.getInstance(Companion::class.java).error("Multiple customized backend log paths found: $paths")
      }
      return paths.firstOrNull()
    }
  }

  /**
   * Returns an absolute path to log.xml. It could be located anywhere but make sure it is accessible from local JVM.
   * Returns:
   * * null if no custom path defined
   * * custom path
   */
  fun getBackendLogXmlPath(): Path?
}
