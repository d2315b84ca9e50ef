package com.jetbrains.cidr.meson.psi

import com.intellij.lang.ParserDefinition
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile

/**
 * Makes a [MesonFile] the root of each Meson file the host parses.
 */
class MesonParserDefinition : ParserDefinition {
  override fun createFile(viewProvider: FileViewProvider): PsiFile = MesonFile(viewProvider)
}
