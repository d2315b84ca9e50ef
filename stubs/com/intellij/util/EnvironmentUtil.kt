// Stand-in for the IDE platform (host): the environment the IDE was started with.
package com.intellij.util

object EnvironmentUtil {
    @JvmStatic
    fun getEnvironmentMap(): Map<String, String> = System.getenv()
}
