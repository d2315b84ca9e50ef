// Stand-in for the IDE platform (host): a usage found in a file: an element and a range of
// offsets inside it.
package com.intellij.usageView

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

open class UsageInfo(val element: PsiElement?, private val startInElement: Int, private val endInElement: Int) {
    val virtualFile: VirtualFile? get() = element?.containingFile?.virtualFile

    /** The range in the file: the range inside the element moved to where the element starts. */
    val navigationRange: TextRange
        get() {
            val start = (element ?: throw IllegalStateException("The usage has no element")).textRange.startOffset
            return TextRange(start + startInElement, start + endInElement)
        }
}
