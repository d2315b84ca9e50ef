/*
 * Tests the C++ values the plugin adds in the debugger. stop() writes the source to counter.cpp,
 * builds a CidrDebugProcess and a CidrStackFrame at a 1-based line with variables taken from a
 * TargetValue map, and stops the process there. computeValues then yields the frame's locals, plus
 * extra watch values marked isAdditionalWatchValue. Other tests call the process's typesHelper for
 * declaration positions, nearest usages and type sizes. presentation() and position() turn
 * callback APIs into blocking calls with a 5-second limit.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ex.ProgressIndicatorBase
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.StandardDebuggerLanguage
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.backend.LLValueData
import com.jetbrains.cidr.execution.debugger.backend.TargetValue
import com.jetbrains.cidr.execution.debugger.evaluation.CidrLocalValue
import com.jetbrains.cidr.execution.debugger.evaluation.CidrMemberValue
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue
import com.jetbrains.rider.HostFixture
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/** A C++ method stopped at line 8, in the debugger the host runs for it. */
class CppDebuggerValuesTest : HostFixture() {
  private val source = """
    |struct Counter {
    |  int count = 0;
    |  int limit = 10;
    |  int steps = 1;
    |
    |  int add(int amount, int) {
    |    int before = this->count;
    |    count += amount;
    |    int twice = amount * 2;
    |    if (count > limit) {
    |      count = limit;
    |    }
    |    return before + twice + steps;
    |  }
    |};
    |""".trimMargin()

  private val thread = LLThread(1, "main")
  /**
   * The frame's this holds count and limit only; steps has no value.
   */
  private val counter = TargetValue("Counter *", "0x7ffd0000", mapOf("count" to TargetValue("int", "12"), "limit" to TargetValue("int", "10")))
  /**
   * The variable values the frame reports by name; each watch value's presentation is taken from
   * here.
   */
  private val variables = mapOf(
    "this" to counter, "amount" to TargetValue("int", "3"), "before" to TargetValue("int", "12"),
    "twice" to TargetValue("int", "32767"), "__rider_ret" to TargetValue("int", "0"))
  private lateinit var file: VirtualFile
  private lateinit var process: CidrDebugProcess

  /**
   * Takes a 1-based line, while createPosition takes a 0-based one, hence line - 1. Every call
   * rewrites the file and replaces file and process, so the helpers below use the latest stop.
   */
  private fun stop(line: Int, language: StandardDebuggerLanguage? = StandardDebuggerLanguage.C_PLUS_PLUS, vars: Map<String, TargetValue> = variables): CidrStackFrame {
    file = LocalFileSystem.getInstance().findFileByPath(Files.writeString(folder.resolve("counter.cpp"), source).toString())!!
    process = CidrDebugProcess(project, DebuggerDriver())
    val frame = CidrStackFrame(process, thread, LLFrame(0, "Counter::add", 0x401000, language, vars), XDebuggerUtil.getInstance().createPosition(file, line - 1))
    process.stopAt(frame)
    return frame
  }

  @AfterEach
  fun resetSettings() {
    CidrDebuggerSettings.getInstance().isValuesFilterEnabled = true
    CidrDebuggerSettings.getInstance().isShowFieldsAndGlobals = true
  }

  @Test
  fun contextValuesShowWritesThenNearbyFieldUsesEvaluatedInTheFrame() {
    val values = runBlocking { stop(8).computeValues() }.filter { (it as CidrLocalValue).isAdditionalWatchValue }
    assertEquals(listOf("before" to "12", "this->count" to "12", "count" to "12", "twice" to "32767", "limit" to "10"),
      values.map { it.name to it.presentation() })
  }

  @Test
  fun contextValuesFollowTheSettingAndDropOnlyWhatFailsToEvaluate() {
    // Same frame, but this lacks limit. Only the limit watch disappears; the other four still
    // evaluate.
    val withoutLimit = variables + ("this" to TargetValue("Counter *", "0x7ffd0000", mapOf("count" to TargetValue("int", "12"))))
    val watches = runBlocking { stop(8, vars = withoutLimit).computeValues() }.filter { (it as CidrLocalValue).isAdditionalWatchValue }
    assertEquals(listOf("before", "this->count", "count", "twice"), watches.map { it.name })

    // With fields and globals hidden, no watch values are produced at all. resetSettings turns the
    // setting back on.
    CidrDebuggerSettings.getInstance().isShowFieldsAndGlobals = false
    assertTrue(runBlocking { stop(8).computeValues() }.none { (it as CidrLocalValue).isAdditionalWatchValue })
  }

  @Test
  fun typesHelperFiltersLocalsGivesPositionsAndSizes() {
    val frame = stop(8)
    // With the C++ filter on, only amount and before remain. The next test shows this, twice and
    // __rider_ret appearing when the filter is off or the language is Objective-C.
    val locals = runBlocking { frame.computeValues() }.filterNot { (it as CidrLocalValue).isAdditionalWatchValue }
    assertEquals(listOf("amount", "before"), locals.map { it.name })

    val helper = process.typesHelper!!
    val position = frame.sourcePosition!!
    assertEquals(7, helper.computeSourcePositionAsync(position, local("before"), ProgressIndicatorBase()).line())
    assertEquals(6, locals.first { it.name == "amount" }.position()?.let { it.line + 1 })
    val member = CidrMemberValue(LLValue("count", "int", "this->count", LLValueData("12")), "count", process, position, frame)
    assertEquals(7, helper.computeSourcePositionAsync(member, ProgressIndicatorBase()).line())
    val inIf = XDebuggerUtil.getInstance().createPosition(file, 10)!!
    assertEquals(9, helper.computeNearestUsageSourcePositionAsync(inIf, local("amount"), ProgressIndicatorBase()).line())
    assertNull(helper.resolveProperty(member, null))

    // long long reports 8 bytes; the struct Counter gets no size.
    assertEquals(8, helper.getSizeOf(physical("long long")))
    assertNull(helper.getSizeOf(physical("Counter")))
  }

  @Test
  fun localsStayUnfilteredOutsideTheFilterAndCancelledSearchesEnd() {
    val all = listOf("this", "amount", "before", "twice", "__rider_ret")
    // The first five values are the frame's locals in map order, unfiltered, because the language
    // is Objective-C.
    assertEquals(all, runBlocking { stop(8, StandardDebuggerLanguage.OBJECTIVE_C).computeValues() }.take(5).map { it.name })
    CidrDebuggerSettings.getInstance().isValuesFilterEnabled = false
    assertEquals(all, runBlocking { stop(8).computeValues() }.take(5).map { it.name })

    // An indicator cancelled before the search starts; the future's get throws
    // CancellationException directly, without an ExecutionException wrapper.
    val cancelled = ProgressIndicatorBase().also { it.cancel() }
    val search = process.typesHelper!!.computeSourcePositionAsync(process.currentPosition!!, local("count"), cancelled)
    assertThrows(java.util.concurrent.CancellationException::class.java) { search.get(5, TimeUnit.SECONDS) }
  }

  @Test
  fun theCppProcessGetsThePluginsHelpers() {
    stop(8)
    assertTrue(process.evaluatorHelper is RiderCppEvaluatorHelper)
    assertTrue(process.typesHelper is RiderCppDebuggerTypesHelper)
  }

  /**
   * An int value whose expression is its own name, used as the target of position searches.
   */
  private fun local(name: String) = LLValue(name, "int", name, LLValueData("0"))

  /**
   * Bound to the process's current position and frame, so it needs a prior stop().
   */
  private fun physical(type: String) =
    CidrPhysicalValue(LLValue("x", type, "x", LLValueData("0")), "x", process, process.currentPosition, process.currentFrame!!)

  /**
   * Converts a position to a 1-based line, or null when there is none. The cause of an
   * ExecutionException is rethrown so the helper's own error reaches the test.
   */
  private fun CompletableFuture<XSourcePosition>.line(): Int? =
    try { get(5, TimeUnit.SECONDS)?.let { it.line + 1 } } catch (e: ExecutionException) { throw e.cause!! }
}

/**
 * Completes with the first value passed to setPresentation and waits up to 5 s; get throws
 * TimeoutException if none arrives.
 */
fun XValue.presentation(): String {
  val result = CompletableFuture<String>()
  computePresentation(object : XValueNode {
    override fun setPresentation(icon: javax.swing.Icon?, type: String?, value: String, hasChildren: Boolean) {
      result.complete(value)
    }
  }, XValuePlace.TREE)
  return result.get(5, TimeUnit.SECONDS)
}

/**
 * Same pattern for computeSourcePosition; a null position completes the future with null.
 */
fun XValue.position(): XSourcePosition? {
  val result = CompletableFuture<XSourcePosition?>()
  computeSourcePosition { result.complete(it) }
  return result.get(5, TimeUnit.SECONDS)
}
