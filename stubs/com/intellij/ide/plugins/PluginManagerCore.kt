// Stand-in for the IDE platform (host): how the IDE runs. Running from sources is a setting
// (system property standin.running.from.sources), off by default.
package com.intellij.ide.plugins

object PluginManagerCore {
    @JvmStatic
    fun isRunningFromSources(): Boolean = System.getProperty("standin.running.from.sources").toBoolean()
}
