// Stand-in for the IDE platform (host): where the IDE is installed and keeps its files. Each path is
// a setting (system property); by default the installation home is the one StandInInstall lays
// out, its logs in its log/ folder, and the other folders sit in the temporary folder.
package com.intellij.openapi.application

import install.StandInInstall
import java.io.File

object PathManager {
    @JvmStatic
    fun getHomePath(): String = System.getProperty("standin.home.path") ?: StandInInstall.home.toString()

    @JvmStatic
    fun getSystemPath(): String = System.getProperty("standin.system.path") ?: File(System.getProperty("java.io.tmpdir"), "standin-host/system").path

    @JvmStatic
    fun getConfigPath(): String = System.getProperty("standin.config.path") ?: File(System.getProperty("java.io.tmpdir"), "standin-host/config").path

    @JvmStatic
    fun getLogPath(): String = System.getProperty("standin.log.path") ?: File(getHomePath(), "log").path
}
