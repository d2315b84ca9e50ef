package com.jetbrains.rider.ai

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
@ApiStatus.Internal
interface RiderErrorCheckerService {
    /**
     * Each check may return null, which callers must handle apart from an empty list.
     */
    suspend fun findSyntaxErrors(project: Project, originalFile: PsiFile, modifiedFile: PsiFile): List<Error>?

    suspend fun findSemanticErrors(project: Project, file: PsiFile): List<Error>?

    suspend fun findSemanticProblems(project: Project, file: PsiFile, minSeverity: HighlightSeverity): List<Error>?
}
