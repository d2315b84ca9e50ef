package com.jetbrains.rider.icons.converters

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.util.IconLoader
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ImageSourceIconModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconModelRegistry
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.jetbrains.rider.icons.tryFindIconClassLoader

import icons.ReSharperIcons
import icons.RiderIconCache

import javax.swing.Icon

class ImageSourceIconConverter() : ProtocolIconConverter<Icon, IconModel> {

  companion object {
    private val logger = logger<ImageSourceIconConverter>()
  }

  /**
   * Returns null only for packs with exactly two dot-separated words.
   */
  fun getIdeaIconId(iconPack: String, iconName: String): String? {
    // `split` takes "." literally here, not as a pattern.
    val packSplit = iconPack.split(".")
    val categoryName = if (packSplit.size == 1) {
      // A single word is the category itself
      packSplit.single()
    } else if (packSplit.size >= 3) {
      // Otherwise the category is the third word from the end
      packSplit[packSplit.size - 3]
    }
    else
      return null
    return "resharper/${categoryName}/$iconName.svg"
  }

  override fun createIcon(model: IconModel, registry: ProtocolIconRegistry): Icon? {
    if (model is ImageSourceIconModel)
    {
      val (iconPack, iconName) = Pair(model.iconPackStringId, model.iconNameStringId)

      // Keying on both strings lets one icon name appear in several packs without collisions.
      return RiderIconCache.getInstance().getOrPut(iconPack, iconName) {
        // Map the R# icon coordinates to a resource path; fall back to the invalid icon on any failure
        val ideaIconId = getIdeaIconId(iconPack, iconName)
        if (ideaIconId == null) {
          logger.error("Invalid R# coordinates for pack: pack:$iconPack name:$iconName (expected 1 or >= 3 dot-separated words)")
          return@getOrPut ReSharperIcons.Special.InvalidIcon
        }

        val classLoader = tryFindIconClassLoader(ideaIconId)
        if (classLoader == null) {
          logger.error("Unable to find icon $ideaIconId, R# coordinates: pack:$iconPack name:$iconName")
          return@getOrPut ReSharperIcons.Special.InvalidIcon
        }

        // An exception thrown while loading is logged and becomes null, which leads to the
        // placeholder.
        val icon = logger.runAndLogException { IconLoader.findIcon(ideaIconId, classLoader) }
        if (icon == null) {
          logger.error("Unable to load icon $ideaIconId, R# coordinates: pack:$iconPack name:$iconName")
          return@getOrPut ReSharperIcons.Special.InvalidIcon
        }

        return@getOrPut icon
      }
    }

    return null
  }

  override fun createModel(icon: Icon, registry: ProtocolIconModelRegistry): IconModel? {
     return null
  }
}
