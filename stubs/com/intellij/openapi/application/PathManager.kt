// Stand-in for the IDE platform (host): where the IDE is installed and where it writes its logs.
// The stand-in host's install is the one StandInInstall lays out.
package com.intellij.openapi.application

import install.StandInInstall

object PathManager {
    fun getHomePath(): String = StandInInstall.home.toString()

    fun getLogPath(): String = StandInInstall.home.resolve("log").toString()
}
