/*
 * Registers the Meson file type in the Meson language, with the default extension "build", a
 * description read from MesonBundle and no icon of its own.
 */
package com.jetbrains.cidr.meson

import com.intellij.openapi.fileTypes.LanguageFileType
import com.jetbrains.cidr.meson.bundle.MesonBundle
import javax.swing.Icon

/**
 * The type of meson.build files.
 */
object MesonFileType : LanguageFileType(MesonLanguage.instance) {
  /**
   * The name is a fixed string, while the description is localized.
   */
  override fun getName(): String = "Meson"

  override fun getDescription(): String = MesonBundle.message("filetype.meson.description")

  override fun getDefaultExtension(): String = "build"

  override fun getIcon(): Icon? = null
}
