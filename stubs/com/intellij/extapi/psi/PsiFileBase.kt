// Stand-in for the IDE platform (host): the base of a language's parsed file: the file of the disk
// it is made from, its text and its language.
package com.intellij.extapi.psi

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile

abstract class PsiFileBase(private val provider: FileViewProvider, private val language: Language) : PsiFile {
    override fun getViewProvider(): FileViewProvider = provider
    override fun getVirtualFile(): VirtualFile = provider.virtualFile

    abstract fun getFileType(): FileType

    override fun getProject(): Project = viewProvider.manager.project
    override fun getLanguage(): Language = language
    override fun getContainingFile(): PsiFile = this
    override fun getText(): String = viewProvider.contents.toString()
    override fun getTextOffset(): Int = 0
    override fun getName(): String = virtualFile.name
    override fun toString() = "${javaClass.simpleName}:${getName()}"
}
