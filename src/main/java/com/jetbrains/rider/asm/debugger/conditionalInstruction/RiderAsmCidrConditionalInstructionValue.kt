package com.jetbrains.rider.asm.debugger.conditionalInstruction

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrStackFrame

/**
 * The current instruction of the disassembly when it depends on the flags, named by its mnemonic:
 * whether a conditional jump is taken, or whether the condition of another conditional
 * instruction holds. It is shown inline at [position].
 */
class RiderAsmCidrConditionalInstructionValue(
  val kind: Kind,
  instructionName: String,
  val satisfied: Boolean,
  val process: CidrDebugProcess,
  private val position: XSourcePosition?,
  val frame: CidrStackFrame
) : XNamedValue(instructionName) {

  enum class Kind { Other, Branch, Test }

  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    val text = when (kind) {
      Kind.Branch -> if (satisfied) "taken" else "not taken"
      Kind.Test, Kind.Other -> satisfied.toString()
    }
    node.setPresentation(null, null, text, false)
  }

  override fun computeSourcePosition(navigatable: XNavigatable) = navigatable.setSourcePosition(position)
}
