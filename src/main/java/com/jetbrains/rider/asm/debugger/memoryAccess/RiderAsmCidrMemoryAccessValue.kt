package com.jetbrains.rider.asm.debugger.memoryAccess

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XNavigatable
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue

/**
 * Memory an instruction accesses, as the debugger evaluated [expression], shown under the operand's
 * name (such as `[rbp - 0x14]`) inline at [position].
 */
class RiderAsmCidrMemoryAccessValue(
  value: LLValue,
  name: String,
  process: CidrDebugProcess,
  private val position: XSourcePosition?,
  frame: CidrStackFrame,
  private val expression: String
) : CidrPhysicalValue(value, name, process, position, frame) {

  override fun getEvaluationExpression(forDisplay: Boolean): String = expression

  override fun computeSourcePosition(navigatable: XNavigatable) = navigatable.setSourcePosition(position)
}
