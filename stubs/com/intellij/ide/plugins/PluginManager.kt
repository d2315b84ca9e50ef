// Stand-in for the IDE platform (host): the loaded plug-ins. The stand-in host loads one, the
// plug-in whose plugin.xml it read, from its own class loader.
package com.intellij.ide.plugins

interface IdeaPluginDescriptor {
    val pluginClassLoader: ClassLoader?
}

object PluginManager {
    private val loaded = object : IdeaPluginDescriptor {
        override val pluginClassLoader: ClassLoader? get() = StandInHost::class.java.classLoader
    }

    @JvmStatic
    fun getPlugins(): Array<IdeaPluginDescriptor> = arrayOf(loaded)
}
