// Stand-in for the IDE platform (host): plain text, the type and language of a file no other type
// claims, and the parsed file made of its text alone.
package com.intellij.openapi.fileTypes

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.psi.FileViewProvider
import javax.swing.Icon

object PlainTextLanguage : Language("TEXT")

object PlainTextFileType : LanguageFileType(PlainTextLanguage) {
    override fun getName() = "PLAIN_TEXT"
    override fun getDescription() = "Plain text"
    override fun getDefaultExtension() = "txt"
    override fun getIcon(): Icon = com.intellij.icons.AllIcons.FileTypes.Text
}

object FileTypes {
    @JvmField
    val PLAIN_TEXT: LanguageFileType = PlainTextFileType
}

class PsiPlainTextFileImpl(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, PlainTextLanguage) {
    override fun getFileType(): FileType = PlainTextFileType
}
