/*
 * Turns frontend icon models that carry a resource path into Swing icons, caching them by that
 * path. The class loader comes from the shared lookup, which tries the loader of the icon cache's
 * own class first and then each plugin's loader. A missing loader, a failed load or a thrown
 * exception logs an error and gives the invalid-icon placeholder. Any other model kind gives null,
 * and conversion back to a model always gives null.
 */
package com.jetbrains.rider.icons.converters

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.util.IconLoader
import com.jetbrains.rd.ide.model.FrontendIconModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconModelRegistry
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.jetbrains.rider.icons.tryFindIconClassLoader

import icons.ReSharperIcons
import icons.RiderIconCache

import javax.swing.Icon

class FrontendIconConverter() : ProtocolIconConverter<Icon, IconModel> {

  companion object {
    private val logger = logger<FrontendIconConverter>()
  }

  override fun createIcon(model: IconModel, registry: ProtocolIconRegistry): Icon? {
    if (model is FrontendIconModel)
    {
      return RiderIconCache.getInstance().getOrPut(model.path) {
        val classLoader = tryFindIconClassLoader(model.path)
        if (classLoader == null) {
          logger.error("Unable to find icon '${model.path}'")
          return@getOrPut ReSharperIcons.Special.InvalidIcon
        }

        // `runAndLogException` logs any exception from the loader and returns null, so a thrown
        // error also ends in the placeholder below.
        val icon = logger.runAndLogException { IconLoader.findIcon(model.path, classLoader) }
        if (icon == null) {
          logger.error("Unable to find icon '${model.path}'")
          return@getOrPut ReSharperIcons.Special.InvalidIcon
        }

        return@getOrPut icon
      }
    }

    // Null here leaves models of other kinds to other converters.
    return null
  }

  override fun createModel(icon: Icon, registry: ProtocolIconModelRegistry): IconModel? {
     return null
  }
}
