// Stand-in for the IDE platform (host): the operating system this JVM runs on.
package com.intellij.openapi.util

object SystemInfo {
    private val osName = System.getProperty("os.name").lowercase()

    @JvmField
    val isWindows = osName.startsWith("windows")

    @JvmField
    val isMac = osName.startsWith("mac")

    @JvmField
    val isLinux = osName.startsWith("linux")
}
