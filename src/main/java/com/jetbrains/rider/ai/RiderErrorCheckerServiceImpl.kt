/*
 * Asks the backend's findErrors endpoint for errors in a file and converts each reported offset
 * into a line-and-column Error. The syntax check sends the modified file's full text under the
 * original file's path. The semantic check sends only the path, the text length and a minimum
 * severity. Both read PSI inside readAction and run on Dispatchers.Default.
 */
package com.jetbrains.rider.ai

import com.intellij.diff.util.LineCol
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.rd.ide.model.BackendError
import com.jetbrains.rd.ide.model.FindErrorsArgs
import com.jetbrains.rd.ide.model.FindSemanticErrorsArgs
import com.jetbrains.rd.ide.model.FindSyntaxErrorsArgs
import com.jetbrains.rd.ide.model.riderBackendErrorCheckerModel
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RiderErrorCheckerServiceImpl(private val cs: CoroutineScope) : RiderErrorCheckerService {

  /**
   * The text is read from modifiedFile but sent under originalFile's path. A null error list from
   * the backend becomes an empty list here.
   */
  override suspend fun findSyntaxErrors(project: Project, originalFile: PsiFile, modifiedFile: PsiFile): List<Error>? = withContext(Dispatchers.Default) {
    val text = readAction { modifiedFile.text }
    val args = FindSyntaxErrorsArgs(originalFile.virtualFile.path, text)
    calculateErrors(args, project, modifiedFile)
  }

  /**
   * Only ERROR severity and above is requested, and a null result becomes an empty list.
   */
  override suspend fun findSemanticErrors(project: Project, file: PsiFile): List<Error> = findSemanticProblems(project, file, HighlightSeverity.ERROR) ?: emptyList()
  /**
   * Returns null when the backend response carries no error list, so callers can tell a missing
   * answer from zero errors.
   */
  override suspend fun findSemanticProblems(project: Project, file: PsiFile, minSeverity: HighlightSeverity): List<Error>? = withContext(Dispatchers.Default) {
    val textLength = readAction { file.textLength }
    val rdMinSeverity = minSeverity.toBackendErrorSeverity()
    val args = FindSemanticErrorsArgs(file.virtualFile.path, textLength, rdMinSeverity)
    calculateErrorsOrNull(args, project, file)
  }

  private suspend fun calculateErrors(
    args: FindErrorsArgs,
    project: Project,
    file: PsiFile
  ): List<Error> = calculateErrorsOrNull(args, project, file) ?: emptyList()

  private suspend fun calculateErrorsOrNull(
    args: FindErrorsArgs,
    project: Project,
    file: PsiFile
  ): List<Error>? {
    val endpoint = project.solution.riderBackendErrorCheckerModel.findErrors

    val errorCheckResponse = endpoint.startSuspending(args)
    logger.trace { "Errors (${args::class.java}) found: ${errorCheckResponse.errors?.joinToString { it.text }}" }
    // Offsets are resolved against the document of the file passed in, which for syntax checks is
    // the modified file.
    return errorCheckResponse.errors?.map { fromRdModel(it, file.fileDocument) }
  }

  private fun fromRdModel(backendError: BackendError, document: Document): Error {
    val lineCol = LineCol.fromOffset(document, backendError.offset)
    return Error(
      lineCol.line,
      lineCol.column,
      backendError.text,
      backendError.severity.toHighlightSeverity()
    )
  }
}
