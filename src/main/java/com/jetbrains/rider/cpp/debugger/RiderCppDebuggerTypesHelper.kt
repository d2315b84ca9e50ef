/*
 * Supplies the C/C++ debugger with source-aware help by querying the solution's cppDebuggerModel
 * backend: it filters a frame's locals, finds where a variable is used, and gets the size of a
 * value. Each request is bound to the lifetime that CppDebugSessionData returns for the current
 * pause context. Asynchronous answers run through startLongBackgroundAsync and are handed back as
 * CompletableFutures, while getSizeOf blocks cancellably until the backend replies. Both
 * computeSourcePositionAsync overloads use one helper that looks for the last usage in the
 * function, and the nearest-usage search shares the same progress-bound launcher.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.rd.util.startLongBackgroundAsync
import com.intellij.openapi.util.Expirable
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelperBase
import com.jetbrains.cidr.execution.debugger.evaluation.CidrMemberValue
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rider.model.cppDebuggerModel
import com.jetbrains.rider.model.GetSizeOfArgs
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.util.idea.intersectWithProgressIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.asCompletableFuture
import java.util.concurrent.CompletableFuture

class RiderCppDebuggerTypesHelper(val process: CidrDebugProcess) : CidrDebuggerTypesHelperBase {

  private val project = process.project
  private val documentManager = FileDocumentManager.getInstance()

  companion object {
    // A frame whose language is known but not in this list gets its locals back unfiltered.
    val supportedLanguages = listOf(
      DebuggerDriver.StandardDebuggerLanguage.C,
      DebuggerDriver.StandardDebuggerLanguage.C_PLUS_PLUS,
      DebuggerDriver.StandardDebuggerLanguage.OPENCL
    )
  }

  /**
   * Returns vars untouched unless the filter setting is on, a position exists, its file is valid,
   * and the language is supported, or unknown with a non-m/mm file. Only then is the file parsed
   * in the backend.
   */
  override fun filterLocalVariables(frame: CidrStackFrame, position: XSourcePosition?,
                                    vars: List<LLValue>, expirable: Expirable): CompletableFuture<List<LLValue>> {
    val valuesFilterEnabled = CidrDebuggerSettings.getInstance().isValuesFilterEnabled
    if (!valuesFilterEnabled) return CompletableFuture.completedFuture(vars)

    val languageId = frame.frame.language
    if (languageId != null && languageId !in supportedLanguages) return CompletableFuture.completedFuture(vars)

    // With no language reported, the file extension alone decides whether the frame is skipped.
    if (languageId == null && position != null) {
      val ext = position.file.extension
      if (ext == "m" || ext == "mm") return CompletableFuture.completedFuture(vars)
    }

    if (position == null) {
      return CompletableFuture.completedFuture(vars)
    }

    val positionFile = position.file
    if (!positionFile.isValid) return CompletableFuture.completedFuture(vars)

    // Both the backend parse and the background job use this lifetime, so they are bound to the
    // same pause.
    val lifetime = CppDebugSessionData.getCurrentPauseContextLifetime(process)
    return lifetime.startLongBackgroundAsync {
      // The backend receives the file by path, not by document.
      val parsedFile = project.solution.cppDebuggerModel.parseISourceFile.startSuspending(lifetime, positionFile.path)
      // If the backend reports no parsed variables, the original list is returned unchanged.
      val auxVariables = parsedFile.parsedVariables?.mapNotNull {
        val line = it.attributes.sourcePosition.lineInFile
        val name = it.attributes.name
        if (line == 0 || name == null) return@mapNotNull null
        LocalVariableModel(line, name)
      } ?: return@startLongBackgroundAsync vars

      // Keep only the locals the parsed source declares before the position, hiding the helper ones
      val declaredNames = auxVariables.filter { it.line <= position.line }.map { it.name }.toSet()
      vars.filter { !it.name.startsWith("__rider") && it.name in declaredNames }
    }.asCompletableFuture()
  }

  override fun computeSourcePositionAsync(position: XSourcePosition, variable: LLValue,
                                          indicator: ProgressIndicator): CompletableFuture<XSourcePosition> {
    val name = variable.name
    return computeSourcePositionAsyncImpl(position, name, indicator)
  }

  /**
   * Blocks the caller until the backend answers. Returns null when there is no current position,
   * no document for its file, or no document id.
   */
  override fun getSizeOf(value: CidrPhysicalValue): Int? = runBlockingCancellable {
    val position = process.currentPosition ?: return@runBlockingCancellable null
    val lifetime = CppDebugSessionData.getCurrentPauseContextLifetime(process)
    // The document lookup runs inside a read action.
    val document = readAction { documentManager.getDocument(position.file) } ?: return@runBlockingCancellable null
    val documentId = document.getDocumentId(project) ?: return@runBlockingCancellable null
    project.solution.cppDebuggerModel.getSizeOf.startSuspending(
      lifetime,
      GetSizeOfArgs(documentId, position.offset, value.type, value.getEvaluationExpression(false)),
      SynchronousScheduler
    )
  }

  /**
   * For a member, its evaluation expression is the name searched for. With no current position,
   * the future completes with null.
   */
  override fun computeSourcePositionAsync(value: CidrMemberValue, indicator: ProgressIndicator): CompletableFuture<XSourcePosition> {
    val position = process.currentPosition ?: return CompletableFuture.completedFuture(null)
    val expression = value.evaluationExpression
    return computeSourcePositionAsyncImpl(position, expression, indicator)
  }

  /**
   * Searches every enclosing scope for the nearest usage, unlike the last-usage-in-function search
   * used by computeSourcePositionAsync.
   */
  override fun computeNearestUsageSourcePositionAsync(position: XSourcePosition, variable: LLValue,
                                                      indicator: ProgressIndicator): CompletableFuture<XSourcePosition> {
    val lifetime = CppDebugSessionData.getCurrentPauseContextLifetime(process)
    return lifetime.computeUnderProgressIndicator(indicator) {
      findNearestUsageOfVariableInScopes(position, variable, it)
    }
  }

  /**
   * Properties are never resolved here, so callers always get null.
   */
  override fun resolveProperty(value: CidrMemberValue, dynamicTypeName: String?): XSourcePosition? = null

  private fun computeSourcePositionAsyncImpl(position: XSourcePosition, name: String,
                                          indicator: ProgressIndicator): CompletableFuture<XSourcePosition> {
    val lifetime = CppDebugSessionData.getCurrentPauseContextLifetime(process)
    return lifetime.computeUnderProgressIndicator(indicator) {
      findLastUsageOfVariableInFunction(position, name, it)
    }
  }

  /**
   * Only a ProgressIndicatorEx is intersected with the lifetime. For any other indicator, the
   * pause-context lifetime alone bounds the work.
   */
  private fun <T> Lifetime.computeUnderProgressIndicator(indicator: ProgressIndicator, action: suspend CoroutineScope.(Lifetime) -> T?): CompletableFuture<T> {
    val childLifetime = if (indicator is ProgressIndicatorEx) intersectWithProgressIndicator(indicator) else this
    // Completes with null when nothing is found, as the Java future the callers declare may.
    @Suppress("UNCHECKED_CAST")
    return childLifetime.startLongBackgroundAsync { action(childLifetime) }.asCompletableFuture() as CompletableFuture<T>
  }
}
