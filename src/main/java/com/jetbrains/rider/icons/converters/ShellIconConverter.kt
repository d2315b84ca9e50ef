/*
 * Maps file-extension icon models to the IDE's icon for that extension's file type, caching by the
 * extension string exactly as received. The leading dot is stripped before the lookup, and a file
 * type without an icon falls back to the unknown file type icon. Other model kinds give null, and
 * the reverse conversion always gives null.
 */
package com.jetbrains.rider.icons.converters

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ShellIconModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconModelRegistry
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry

import icons.RiderIconCache

import javax.swing.Icon

class ShellIconConverter() : ProtocolIconConverter<Icon, IconModel> {
  override fun createIcon(model: IconModel, registry: ProtocolIconRegistry): Icon? {
    if (model is ShellIconModel)
    {
      // The cache key keeps the dot, so ".cs" and "cs" are cached under separate keys but resolve
      // to the same file type.
      val extensionWithDot = model.extensionWithDotStringId
      return RiderIconCache.getInstance().getOrPut(extensionWithDot) {
        // Removes leading dots, so ".cs" becomes "cs" as the extension lookup expects.
        val extensionWithoutDot = StringUtil.trimLeading(extensionWithDot, '.')

        // Use the IDE's icon for the file type of this extension
        val icon = FileTypeManager.getInstance().getFileTypeByExtension(extensionWithoutDot).icon

        // Fall back to the unknown file type icon
        icon ?: AllIcons.FileTypes.Unknown
      }
    }

    return null
  }

  override fun createModel(icon: Icon, registry: ProtocolIconModelRegistry): IconModel? {
    return null
  }
}
