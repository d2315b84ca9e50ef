/*
 * Collects "values of interest" for the instruction at the current position in a disassembly view
 * and turns them into debugger values to show for a stack frame. computeChildren reads the raw
 * flags register and decodes it into a CPU flag set. It then asks the backend through
 * psiDebuggerHostModel for the current conditional instruction, the registers and the memory
 * accesses related to the disassembly document offset. The three process* helpers append entries
 * to one shared list in a fixed order. Each entry is tied to a disassembly line through
 * getPositionFromLineNumber, which maps a line to an address and then to a source position.
 */
package com.jetbrains.rider.asm.debugger

import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.psi.PsiDocumentManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XNamedValue
import com.jetbrains.cidr.execution.debugger.CidrFrameChildrenContributorV2
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.evaluation.CidrRegisterValue
import com.jetbrains.cidr.execution.debugger.memory.CidrMemoryDoc
import com.jetbrains.cidr.execution.debugger.memory.MemoryViewFile
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rider.asm.debugger.conditionalInstruction.RiderAsmCidrConditionalInstructionValue
import com.jetbrains.rider.asm.debugger.memoryAccess.PrintMode
import com.jetbrains.rider.asm.debugger.memoryAccess.RiderAsmCidrMemoryAccessValue
import com.jetbrains.rider.asm.debugger.memoryAccess.toReferenceExpressionString
import com.jetbrains.rider.cpp.debugger.CppDebugSessionData
import com.jetbrains.rider.model.CollectDisassemblyViewValuesOfInterestArg
import com.jetbrains.rider.model.CollectDisassemblyViewValuesOfInterestResult
import com.jetbrains.rider.model.DisassemblyViewConditionalInstructionKind
import com.jetbrains.rider.model.DisassemblyViewCpuFlags
import com.jetbrains.rider.model.DisassemblyViewOperandSizes
import com.jetbrains.rider.model.DisassemblyViewSegmentOverrides
import com.jetbrains.rider.model.psiDebuggerHostModel
import com.jetbrains.rider.projectView.solution
import java.util.EnumSet
import java.util.concurrent.CancellationException

class RiderAsmDisassemblyViewValuesOfInterestProvider : CidrFrameChildrenContributorV2 {

  /**
   * Always applicable; frames without an open disassembly are filtered inside computeChildren
   * instead.
   */
  override suspend fun isApplicable(frame: CidrStackFrame): Boolean {
    return true
  }

  override suspend fun computeChildren(frame: CidrStackFrame): List<XNamedValue> {
    try {
      if (!frame.isDisasmOpened) {
        return emptyList()
      }
      val process = frame.process
      val project = process.project
      val sourcePosition = frame.disasmPosition
      // Only positions backed by a MemoryViewFile carry a memory document; any other file yields
      // no values.
      val memoryDoc = (sourcePosition.file as? MemoryViewFile)?.memoryDoc ?: return emptyList()

      // Make sure the memory at the program counter is loaded into the disassembly document.
      memoryDoc.loadAddress(frame.frame.programCounter)
      // Commits the edited document so the PSI matches the loaded text before the backend is asked
      // about offsets in it.
      memoryDoc.docAccess.edit { PsiDocumentManager.getInstance(memoryDoc.project).commitDocument(document) }
      val document = checkNotNull(readAction {
        FileDocumentManager.getInstance().getDocument(sourcePosition.file)
      })
      // A document that has no id in this project cannot be referenced in the backend request, so
      // nothing is shown.
      val documentId = document.getDocumentId(project) ?: return emptyList()

      val offsetInDocument = sourcePosition.offset
      val psiDebuggerHostModel = project.solution.psiDebuggerHostModel
      val pauseContextLifetime = CppDebugSessionData.getCurrentPauseContextLifetime(process)
      // Reads "eflags" through the debugger driver; if the driver returns no such register, the
      // raw value is 0, which decodes to an empty flag set.
      val flagRegisterRawValue = process.debuggerCommandExecutor.executeCommandSuspend { driver ->
        val flagRegister = driver.getRegisters(frame.thread, frame.frame, setOf("eflags"))
        if (flagRegister.isNotEmpty())
        {
          try {
            driver.getData(flagRegister[0]).intValue().toLong()
          }
          catch (ex: DebuggerCommandException) {
            logger<RiderAsmDisassemblyViewValuesOfInterestProvider>().error("Failed to get the value of the flags register", ex)
            // A failed read is logged and treated as "no flags set" rather than aborting the whole
            // computation.
            0L
          }
        }
        else 0L
      }

      // The request is started in the UI context and is bound to the current pause context
      // lifetime, with the document id, the caret offset and the decoded flags as its argument.
      val result = withUiContext {
        psiDebuggerHostModel.collectDisassemblyViewValuesOfInterest.startSuspending(pauseContextLifetime,
                                                                          CollectDisassemblyViewValuesOfInterestArg(documentId, offsetInDocument,
                                                                                                                    getFlagsFromRawValue(flagRegisterRawValue)))
      }

      val namedValues = mutableListOf<XNamedValue>()
      // The order of these three calls fixes the order of the entries in the returned list:
      // conditional instruction first, then registers, then memory accesses.
      processCurrentConditionalInstruction(frame, memoryDoc, result, namedValues)
      processRegisters(frame, memoryDoc, result, namedValues)
      processMemoryAccesses(frame, memoryDoc, result, namedValues)

      return namedValues
    }
      catch (e: Exception) {
      // Control-flow and cancellation exceptions are rethrown so that cancellation still
      // propagates; every other failure is logged and yields an empty list.
      if (e is ControlFlowException || e is CancellationException)
        throw e
      logger<RiderAsmDisassemblyViewValuesOfInterestProvider>().error("Failed to compute disassembly values of interest", e)
      return emptyList()
    }
  }

  /**
   * Tests each listed bit of the raw flags value independently and adds the matching flag, so bits
   * that are not listed are ignored. Example: 0x41 has bits 0x1 and 0x40 set and gives {Carry,
   * Zero}; 0 gives an empty set.
   */
  internal fun getFlagsFromRawValue(v: Long): EnumSet<DisassemblyViewCpuFlags> {
    val result = EnumSet.noneOf(DisassemblyViewCpuFlags::class.java)
    if ((v and 0x1) != 0L)
    {
      result.add(DisassemblyViewCpuFlags.Carry)
    }
    if ((v and 0x4) != 0L)
    {
      result.add(DisassemblyViewCpuFlags.Parity)
    }
    if ((v and 0x10) != 0L)
    {
      result.add(DisassemblyViewCpuFlags.AuxiliaryCarry)
    }
    if ((v and 0x40) != 0L)
    {
      result.add(DisassemblyViewCpuFlags.Zero)
    }
    if ((v and 0x80) != 0L)
    {
      result.add(DisassemblyViewCpuFlags.Sign)
    }
    if ((v and 0x400) != 0L)
    {
      result.add(DisassemblyViewCpuFlags.Direction)
    }
    if ((v and 0x800) != 0L)
    {
      result.add(DisassemblyViewCpuFlags.Overflow)
    }
    return result
  }

  private suspend fun processRegisters(frame: CidrStackFrame,
                                       memoryDoc: CidrMemoryDoc<*>,
                                       result: CollectDisassemblyViewValuesOfInterestResult,
                                       namedValues: MutableList<XNamedValue>) {
    // Fetches all requested registers in one driver command, using the register names the backend
    // reported.
    val registerValues = frame.process.debuggerCommandExecutor.executeCommandSuspend { driver ->
      driver.getRegisters(frame.thread, frame.frame, result.registers.map { it.register.name }.toSet())
    }
    // Maps register name to line number; if the backend lists a name twice, the later entry wins.
    val lineNumbersForRegisters = result.registers.associateBy({
                                                                 it.register.name
                                                               }, {
                                                                 it.lineNumber
                                                               })
    for (v in registerValues) {
      val register = CidrRegisterValue(frame.process, frame, v, v.referenceExpression)
      val lineNumber = lineNumbersForRegisters[v.name]
      if (lineNumber != null) {
        // Only registers with a known line get an inline position; if the line has no address, the
        // stored position is null.
        v.putUserData(CidrRegisterValue.INLINE_DATA_POSITION, getPositionFromLineNumber(memoryDoc, lineNumber))
      }
      namedValues.add(register)
    }
  }

  private suspend fun processMemoryAccesses(frame: CidrStackFrame,
                                            memoryDoc: CidrMemoryDoc<*>,
                                            result: CollectDisassemblyViewValuesOfInterestResult,
                                            namedValues: MutableList<XNamedValue>) {
    frame.process.debuggerCommandExecutor.executeCommandSuspend { driver ->
      for (v in result.memoryAccesses) {
        // Picks an unsigned C type whose width matches the operand size; any size not listed here
        // falls back to a one-byte type.
        val pointeeType = when (v.operandSize) {
          DisassemblyViewOperandSizes.Bits16 -> "unsigned short"
          DisassemblyViewOperandSizes.Bits32 -> "unsigned"
          DisassemblyViewOperandSizes.Bits64 -> "unsigned long long"
            else -> "unsigned char"
        }
        val expr = v.memoryAccess.toReferenceExpressionString(PrintMode.forEvaluation)
        // Without a segment override, the address is only cast to a typed pointer. With fs or gs,
        // an immediately invoked C++ lambda dereferences a pointer qualified with __seg_fs or
        // __seg_gs, so the value is read relative to that segment.
        val expression = when (v.memoryAccess.segmentOverride) {
          DisassemblyViewSegmentOverrides.none -> "(${pointeeType}*)($expr)"
          DisassemblyViewSegmentOverrides.fs -> "[] { return *(${pointeeType} __seg_fs *)($expr); }()"
          DisassemblyViewSegmentOverrides.gs -> "[] { return *(${pointeeType} __seg_gs *)($expr); }()"
        }
        val evaluatedVal = try {
          driver.evaluate(frame.thread, frame.frame, expression)
        }
        catch (e: Exception) {
          logger<RiderAsmDisassemblyViewValuesOfInterestProvider>().error("Failed to evaluate a memory access expression \"$expression\"", e)
          // An access that fails to evaluate is logged and skipped, so the remaining accesses are
          // still shown.
          continue
        }
        // The display name uses the pretty print mode and carries the segment prefix, for example
        // "fs:[...]". The evaluated expression, by contrast, uses the evaluation print mode.
        val name = when (v.memoryAccess.segmentOverride) {
          DisassemblyViewSegmentOverrides.none -> "[${v.memoryAccess.toReferenceExpressionString(PrintMode.pretty)}]"
          DisassemblyViewSegmentOverrides.fs -> "fs:[${v.memoryAccess.toReferenceExpressionString(PrintMode.pretty)}]"
          DisassemblyViewSegmentOverrides.gs -> "gs:[${v.memoryAccess.toReferenceExpressionString(PrintMode.pretty)}]"
        }
        val lineNumber = v.lineNumber
        // The position is null when the line has no address, and the value is still added.
        val position = getPositionFromLineNumber(memoryDoc, lineNumber)
        namedValues.add(RiderAsmCidrMemoryAccessValue(evaluatedVal, name, frame.process, position, frame, expression))
      }
    }
  }

  private fun processCurrentConditionalInstruction(frame: CidrStackFrame,
                                                   memoryDoc: CidrMemoryDoc<*>,
                                                   result: CollectDisassemblyViewValuesOfInterestResult,
                                                   namedValues: MutableList<XNamedValue>) {
    // When the backend reports no conditional instruction, nothing is added.
    val currentConditionalInstruction = result.currentConditionalInstruction ?: return
    val kind = when (currentConditionalInstruction.kind) {
      DisassemblyViewConditionalInstructionKind.Other -> RiderAsmCidrConditionalInstructionValue.Kind.Other
      DisassemblyViewConditionalInstructionKind.Branch -> RiderAsmCidrConditionalInstructionValue.Kind.Branch
        DisassemblyViewConditionalInstructionKind.Test -> RiderAsmCidrConditionalInstructionValue.Kind.Test
    }
    // The position comes from result.currentLineNumber, the line of the current instruction, and
    // not from a line carried by the instruction entry.
    val position = getPositionFromLineNumber(memoryDoc, result.currentLineNumber)
    namedValues.add(RiderAsmCidrConditionalInstructionValue(kind, currentConditionalInstruction.instructionName, currentConditionalInstruction.satisfied, frame.process, position, frame))
  }

  /**
   * Returns null when the memory document has no address for the line; otherwise it returns the
   * position of that address in the document.
   */
  internal fun getPositionFromLineNumber(memoryDoc: CidrMemoryDoc<*>, lineNb: Int): XSourcePosition? {
    val address = memoryDoc.getAddressForLine(lineNb) ?: return null
    return memoryDoc.getAddressPosition(address)
  }
}
