/*
 * Holds the one Meson language instance that the file type and token types share.
 */
package com.jetbrains.cidr.meson

import com.intellij.lang.Language

class MesonLanguage private constructor() : Language("Meson") {
  companion object {
    @JvmField
    val instance = MesonLanguage()
  }
}
