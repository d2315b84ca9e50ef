package com.jetbrains.rider.icons

import com.intellij.ide.plugins.PluginManager
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rider.icons.converters.LocalIconNodeStub

import icons.RiderIconCache

import javax.swing.Icon

/**
 * This plugin's class loader is checked first, then each plugin in getPlugins order. The first
 * loader that has the resource wins, and null means none has it.
 */
fun tryFindIconClassLoader(path: String): ClassLoader? {
  val rdPluginClassLoader = RiderIconCache::class.java.classLoader
  if (rdPluginClassLoader.getResource(path) != null)
    return rdPluginClassLoader

  for (plugin in PluginManager.getPlugins()) {
    if (plugin.pluginClassLoader?.getResource(path) != null) {
      return plugin.pluginClassLoader
    }
  }

  return null
}

// A little shortcut for converting Icon to IconModel.
// Creates a node stub, not an actual protocol model object.
fun createProtocolIconFromIdeaIcon(icon: Icon): IconModel = LocalIconNodeStub(icon)
