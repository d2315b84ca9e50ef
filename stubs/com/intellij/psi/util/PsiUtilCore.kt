// Stand-in for the IDE platform (host): PSI helpers.
package com.intellij.psi.util

import com.intellij.lang.Language
import com.intellij.psi.PsiElement

object PsiUtilCore {
    @JvmStatic
    fun findLanguageFromElement(element: PsiElement): Language = element.language
}
