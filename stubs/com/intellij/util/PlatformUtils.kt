// Stand-in for the IDE platform (host): which product the host is, from the system property
// idea.platform.prefix.
package com.intellij.util

object PlatformUtils {
    private val prefix: String get() = System.getProperty("idea.platform.prefix", "")

    @JvmStatic
    fun isCLion(): Boolean = prefix == "CLion"
}
