// Stand-in for the IDE platform (host): the extensions that give a search result's preview the
// usage to show and the range to highlight. The first extension with an answer wins.
package com.intellij.ide.actions.searcheverywhere

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageInfo

interface SearchEverywherePreviewPrimaryUsageFinder {
    fun tryFindPrimaryUsageInfo(psiFile: PsiFile): Pair<UsageInfo, Disposable?>?

    fun tryFindPsiElementForUsageInfo(project: Project, psiElement: PsiElement): PsiElement?

    fun readRangeFromUsageInfo(info: UsageInfo): Pair<Int, Int>?

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<SearchEverywherePreviewPrimaryUsageFinder>("com.intellij.searchEverywherePreviewPrimaryUsageFinder")
    }
}
