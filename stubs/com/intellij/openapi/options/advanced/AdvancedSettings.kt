// Stand-in for the IDE platform (host): the advanced settings. Each one plugin.xml declares
// (`advancedSetting` with `id` and `default`) has that default until it is set.
package com.intellij.openapi.options.advanced

import com.intellij.ide.plugins.StandInHost
import java.util.concurrent.ConcurrentHashMap

object AdvancedSettings {
    private val values = ConcurrentHashMap<String, String>()

    private fun value(id: String): String = values[id]
        ?: StandInHost.extensionAttributes("com.intellij.advancedSetting").firstOrNull { it["id"] == id }?.get("default")
        ?: throw IllegalArgumentException("No advanced setting $id")

    @JvmStatic
    fun getBoolean(id: String): Boolean = value(id).toBoolean()

    @JvmStatic
    fun setBoolean(id: String, value: Boolean) {
        values[id] = value.toString()
    }

    /** Back to the default plugin.xml gives. */
    @JvmStatic
    fun resetToDefault(id: String) {
        values.remove(id)
    }
}
