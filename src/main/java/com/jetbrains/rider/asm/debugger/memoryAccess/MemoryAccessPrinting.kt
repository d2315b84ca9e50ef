package com.jetbrains.rider.asm.debugger.memoryAccess

import com.jetbrains.rider.model.DisassemblyViewMemoryAccess

/**
 * How a memory operand's address is written: for the debugger to evaluate (registers as `$rbp`)
 * or for the user to read (registers as the disassembly names them).
 */
enum class PrintMode { forEvaluation, pretty }

/**
 * The operand's address without its brackets and segment, such as `rbp - 0x14` or
 * `$rax + $rcx*4 + 0x10`.
 */
fun DisassemblyViewMemoryAccess.toReferenceExpressionString(mode: PrintMode): String {
  val prefix = if (mode == PrintMode.forEvaluation) "$" else ""
  val terms = listOfNotNull(
    base?.let { prefix + it.name },
    index?.let { prefix + it.name + if (scale != 1) "*$scale" else "" }
  )
  if (terms.isEmpty()) return "0x%x".format(displacement)
  val offset = when {
    displacement > 0 -> " + 0x%x".format(displacement)
    displacement < 0 -> " - 0x%x".format(-displacement)
    else -> ""
  }
  return terms.joinToString(" + ") + offset
}
