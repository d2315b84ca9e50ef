// Stand-in for the IDE platform (host): whether this is a developer build, a setting (system
// property standin.dev.build), off by default.
package com.intellij.idea

object AppMode {
    @JvmStatic
    fun isRunningFromDevBuild(): Boolean = System.getProperty("standin.dev.build").toBoolean()
}
