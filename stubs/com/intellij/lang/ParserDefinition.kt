// Stand-in for the IDE platform (host): what a language gives the host to parse its files; the host
// asks it for the root of each file.
package com.intellij.lang

import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile

interface ParserDefinition {
    fun createFile(viewProvider: FileViewProvider): PsiFile
}

class LanguageParserDefinitions private constructor() : LanguageExtension<ParserDefinition>("com.intellij.lang.parserDefinition") {
    companion object {
        @JvmField
        val INSTANCE = LanguageParserDefinitions()
    }
}
