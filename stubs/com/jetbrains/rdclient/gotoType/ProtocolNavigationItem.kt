// Stand-in for the thin-client layer (host): an item a search found on the backend: the backend's
// key of its symbol (null for an item of no symbol), what the search found it by, the element of
// the file it stands in, and the id the backend navigates to it by.
package com.jetbrains.rdclient.gotoType

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

open class ProtocolNavigationItem(
    private val project: Project,
    val key: String?,
    val searchItemData: String?,
    private val parentElement: PsiElement?,
    val id: Int = 0,
) : PsiElement {
    override fun getParent(): PsiElement? = parentElement
    override fun getProject(): Project = project
    override fun getLanguage(): Language = parentElement?.language ?: Language.ANY
    override fun getContainingFile(): PsiFile? = parentElement?.containingFile
    override fun getText(): String = searchItemData ?: ""
    override fun getTextOffset(): Int = 0
    override fun toString() = "ProtocolNavigationItem:${key ?: searchItemData}"
}
