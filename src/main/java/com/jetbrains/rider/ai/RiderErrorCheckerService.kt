/*
 * Declares an experimental service that finds syntax errors, semantic errors and semantic problems
 * in PSI files. It also converts between the IDE's HighlightSeverity and the backend's
 * BackendErrorSeverity. The two conversions are not inverses: WEAK_WARNING and lower map to Hint,
 * while both Suggestion and Hint map back to WEAK_WARNING.
 */
@file:JvmName("RiderErrorCheckerServiceKt")

package com.jetbrains.rider.ai

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.rd.ide.model.BackendErrorSeverity
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
@ApiStatus.Internal
interface RiderErrorCheckerService {
    /**
     * Every method returns a nullable list, so callers must handle null separately from an empty
     * list.
     */
    suspend fun findSyntaxErrors(project: Project, originalFile: PsiFile, modifiedFile: PsiFile): List<Error>?

    suspend fun findSemanticErrors(project: Project, file: PsiFile): List<Error>?

    suspend fun findSemanticProblems(project: Project, file: PsiFile, minSeverity: HighlightSeverity): List<Error>?
}

internal val logger: Logger = logger<RiderErrorCheckerServiceImpl>()

/**
 * Thresholds are checked from the highest down. For example, WARNING maps to Warning, and
 * WEAK_WARNING falls below WARNING and maps to Hint. This direction never yields Suggestion.
 */
internal fun HighlightSeverity.toBackendErrorSeverity(): BackendErrorSeverity =
  when {
    this >= HighlightSeverity.ERROR -> BackendErrorSeverity.Error
    this >= HighlightSeverity.WARNING -> BackendErrorSeverity.Warning
    else -> BackendErrorSeverity.Hint
  }

internal fun BackendErrorSeverity.toHighlightSeverity(): HighlightSeverity =
  when (this) {
    BackendErrorSeverity.Error -> HighlightSeverity.ERROR
    BackendErrorSeverity.Warning -> HighlightSeverity.WARNING
    BackendErrorSeverity.Suggestion -> HighlightSeverity.WEAK_WARNING
    BackendErrorSeverity.Hint -> HighlightSeverity.WEAK_WARNING
  }
