/*
 * Adds extra children to a paused C++ stack frame: expressions that matter near the current source
 * position, evaluated as additional watch values. isApplicable gates on the fields-and-globals
 * setting and the frame's language. computeChildren first asks the solution's C++ debugger model
 * for context expressions at the frame's document offset, then evaluates each one through the
 * debugger driver inside a single executor command. An expression is kept if any usage writes it,
 * or if it is a field or static field used nearby. Failures are logged at debug level and dropped,
 * while cancellation is rethrown.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.xdebugger.frame.XNamedValue
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings
import com.jetbrains.cidr.execution.debugger.CidrFrameChildrenContributorV2
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.evaluation.CidrLocalValue
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rider.model.CppContextExpressionInfo
import com.jetbrains.rider.model.CppContextExpressionKindModel
import com.jetbrains.rider.model.GetContextExpressionsArgs
import com.jetbrains.rider.model.cppDebuggerModel
import com.jetbrains.rider.projectView.solution
import java.util.concurrent.CancellationException
import kotlin.math.abs

class RiderCppFrameContextValuesContributor : CidrFrameChildrenContributorV2 {

  override suspend fun isApplicable(frame: CidrStackFrame): Boolean {
    // Respect the "show fields and globals" setting
    if (!CidrDebuggerSettings.getInstance().isShowFieldsAndGlobals) {
      return false
    }

    // Only handle frames in supported languages; a frame without a language is accepted
    val language = frame.frame.language ?: return true
    return language in RiderCppDebuggerTypesHelper.supportedLanguages
  }

  /**
   * The expression list is built before the driver command starts, so the model request runs
   * outside it. The result keeps the sorted order, minus expressions whose evaluation fails.
   */
  override suspend fun computeChildren(frame: CidrStackFrame): List<XNamedValue> {
    val expressions = getContextExpressions(frame)
    return frame.process.debuggerCommandExecutor.executeCommandSuspend { driver ->
      expressions.mapNotNull { evaluate(frame, driver, it) }
    }
  }

  /**
   * Returning null instead of throwing lets one failing expression drop out without discarding the
   * rest.
   */
  private fun evaluate(frame: CidrStackFrame, driver: DebuggerDriver, expr: String): XNamedValue? =
    try {
      driver
        .evaluate(frame.thread, frame.frame, expr)
        .let { CidrLocalValue(it, frame.process, frame.sourcePosition, frame) }
        .also { it.isAdditionalWatchValue = true }
    }
    catch (e: Exception) {
      // Cancellation is rethrown so the coroutine stops instead of being logged as a failed
      // evaluation.
      if (e is CancellationException) throw e
      CidrDebuggerLog.LOG.debug("Failed to evaluate context expression '$expr': ${e.message}")
      null
    }

  private suspend fun getContextExpressions(frame: CidrStackFrame): List<String> {
    return try {
      // A missing position, document or document id yields an empty list rather than an error.
      val position = frame.sourcePosition ?: return emptyList()
      val project = frame.process.project
      val document = readAction { FileDocumentManager.getInstance().getDocument(position.file) } ?: return emptyList()
      val documentId = document.getDocumentId(project) ?: return emptyList()
      val lifetime = CppDebugSessionData.getCurrentPauseContextLifetime(frame.process)
      val model = project.solution.cppDebuggerModel

      val currentOffset = position.offset
      val currentLine = document.getLineNumber(currentOffset)

      model.getContextExpressions.startSuspending(lifetime, GetContextExpressionsArgs(documentId, currentOffset), SynchronousScheduler)
        ?.expressions
        ?.filter { expr ->
          require(expr.usages.isNotEmpty())
          // require throws on a result with no usages, and the catch below turns that into an
          // empty list for the whole frame. The later usages.first() relies on this check.
          expr.usages.any { it.isWrite } || isNearbyFieldUsage(expr, document, currentOffset, currentLine)
        }
        ?.sortedBy { it.usages.first().offset }
        ?.map { it.expression }
        ?: emptyList()
    } catch (e: Exception) {
      if (e is CancellationException) throw e
      CidrDebuggerLog.LOG.debug("Failed to compute context expressions", e)
      emptyList()
    }
  }

  // A field counts as nearby when it is used before the current offset or within three lines of the current line
  fun isNearbyFieldUsage(expr: CppContextExpressionInfo, document: Document, currentOffset: Int, currentLine: Int): Boolean =
      (expr.kind == CppContextExpressionKindModel.Field || expr.kind == CppContextExpressionKindModel.StaticField) &&
      expr.usages.any { it.offset < currentOffset || abs(document.getLineNumber(it.offset) - currentLine) < 3 }
}
