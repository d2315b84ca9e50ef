/*
 * Stops a fake process at a given instruction, with set memory and registers, and computes the
 * values the disassembly view shows for that frame. Each test checks their names, presentations
 * and the line each value is placed on. A missing register makes a value drop out rather than
 * fail.
 */
package com.jetbrains.rider.asm.debugger

import com.intellij.xdebugger.frame.XNamedValue
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.StandardDebuggerLanguage
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLInstruction
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.cpp.debugger.position
import com.jetbrains.rider.cpp.debugger.presentation
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A program stopped in its disassembly, with the values the debugger view shows beside it. */
class DisassemblyValuesOfInterestTest : HostFixture() {
  /**
   * A value's line is its instruction's index in this list: 0x40100d is 3 and 0x401010 is 4.
   */
  private val code = listOf(
    LLInstruction(0x401000, "push rbp"),
    LLInstruction(0x401001, "mov rbp, rsp"),
    LLInstruction(0x401004, "mov rax, qword ptr fs:[0x28]"),
    LLInstruction(0x40100d, "cmp dword ptr [rbp - 0x14], eax"),
    LLInstruction(0x401010, "jle 0x401020"),
    LLInstruction(0x401012, "mov eax, 0x1"))
  /**
   * rbp - 0x14 is 0x7ffd0fec, offset 0xc into the first block, which holds 42. The long at fs_base
   * + 0x28 is stored little-endian.
   */
  private val memory = mapOf(
    0x7ffd0fe0L to ByteArray(0x20).also { it[0xc] = 42 },
    0x7ffd2000L to ByteArray(0x30).also { ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).putLong(0x28, 0x1122334455667788) })
  /**
   * Under the standard x86 flag bits, 0x246 has ZF set, so jle is taken. 0x202 clears ZF and SF
   * with OF clear, so it is not taken. 0x282 sets SF without OF, so it is taken again.
   */
  private val registers = mapOf("rbp" to 0x7ffd1000L, "rsp" to 0x7ffd0fe0L, "eax" to 0x2aL, "eflags" to 0x246L, "fs_base" to 0x7ffd2000L)

  private fun valuesAt(pc: Long, regs: Map<String, Long> = registers): List<XNamedValue> {
    val process = CidrDebugProcess(project, DebuggerDriver(memory, code))
    val frame = CidrStackFrame(process, LLThread(1, "main"), LLFrame(0, "main", pc, StandardDebuggerLanguage.C_PLUS_PLUS, registers = regs), null, isDisasmOpened = true)
    // The frame must be stopped at before its values are computed.
    process.stopAt(frame)
    return runBlocking { frame.computeValues() }
  }

  @Test
  fun anInstructionShowsTheRegistersItReadsAndTheMemoryItAccessesInline() {
    val values = valuesAt(0x40100d)
    // The registers are shown as 16 hex digits. The memory operand shows its address and the dword
    // read there.
    assertEquals(listOf("rbp" to "0x000000007ffd1000", "eax" to "0x000000000000002a", "[rbp - 0x14]" to "0x7ffd0fec {42}"),
      values.map { it.name to it.presentation() })
    assertEquals(listOf(3, 3, 3), values.map { it.position()?.line })
    assertEquals("(unsigned*)(\$rbp - 0x14)", (values[2] as CidrPhysicalValue).getEvaluationExpression(false))
  }

  @Test
  fun aConditionalJumpIsTakenAsTheFlagsSay() {
    val zero = valuesAt(0x401010).single()
    assertEquals("jle" to "taken", zero.name to zero.presentation())
    assertEquals(4, zero.position()?.line)
    assertEquals("not taken", valuesAt(0x401010, registers + ("eflags" to 0x202L)).single().presentation())
    assertEquals("taken", valuesAt(0x401010, registers + ("eflags" to 0x282L)).single().presentation())
  }

  @Test
  fun segmentAccessReadsFromTheSegmentBaseAndAFailedOneIsSkipped() {
    // The decimal form of the long stored at fs_base + 0x28.
    assertEquals(listOf("fs:[0x28]" to "1234605616436508552"), valuesAt(0x401004).map { it.name to it.presentation() })
    // Without fs_base the segment read cannot be resolved, and the value is left out.
    assertEquals(emptyList<String>(), valuesAt(0x401004, registers - "fs_base").map { it.name })
  }
}
