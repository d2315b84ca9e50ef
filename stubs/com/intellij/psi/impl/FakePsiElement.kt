// Stand-in for the IDE platform (host): an element that is no part of a parsed file but stands
// under a parent element, whose file and project it shares.
package com.intellij.psi.impl

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

abstract class FakePsiElement : PsiElement, Cloneable {
    abstract override fun getParent(): PsiElement?

    open fun getName(): String? = null

    public override fun clone(): Any = super.clone()

    override fun getProject(): Project = getParent()!!.project
    override fun getLanguage(): Language = getParent()!!.language
    override fun getContainingFile(): PsiFile? = getParent()?.containingFile
    override fun getText(): String? = null
    override fun getTextLength(): Int = getTextRange().length
    override fun isValid(): Boolean = getParent()?.isValid ?: false
}
