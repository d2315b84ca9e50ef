/*
 * Marshals the answer to the disassembly-view query: the current line, an optional conditional
 * instruction, and lists of registers and memory accesses of interest. Each field is read in the
 * order write puts it. Nested types go through their own marshallers, and the conditional
 * instruction is wrapped as nullable, so the result may carry none.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The values of interest of the current disassembly line (counted from 0).
 */
data class CollectDisassemblyViewValuesOfInterestResult (
    val currentLineNumber: Int,
    val currentConditionalInstruction: DisassemblyViewConditionalInstruction?,
    val registers: List<DisassemblyViewRegisterOfInterest>,
    val memoryAccesses: List<DisassemblyViewMemoryAccessOfInterest>
) : IPrintable {
    //companion

    companion object : IMarshaller<CollectDisassemblyViewValuesOfInterestResult> {
        override val _type: KClass<CollectDisassemblyViewValuesOfInterestResult> = CollectDisassemblyViewValuesOfInterestResult::class
        override val id: RdId get() = RdId(-2561171191408731153L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CollectDisassemblyViewValuesOfInterestResult  {
            // The read order is line, conditional instruction, registers, then memory accesses,
            // matching write; a new field must go into both at the same place.
            val currentLineNumber = buffer.readInt()
            // This is null when the sender wrote none. readNullable must pair with writeNullable
            // in write, or every field after it is misread.
            val currentConditionalInstruction = buffer.readNullable { DisassemblyViewConditionalInstruction.read(ctx, buffer) }
            // Each list is read element by element through its element type's marshaller; a list
            // written empty reads back empty, which gives no registers or accesses to show.
            val registers = buffer.readList { DisassemblyViewRegisterOfInterest.read(ctx, buffer) }
            val memoryAccesses = buffer.readList { DisassemblyViewMemoryAccessOfInterest.read(ctx, buffer) }
            return CollectDisassemblyViewValuesOfInterestResult(currentLineNumber, currentConditionalInstruction, registers, memoryAccesses)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CollectDisassemblyViewValuesOfInterestResult)  {
            buffer.writeInt(value.currentLineNumber)
            // Only the nullable field needs the it-lambda form, because writeNullable calls the
            // lambda only for a non-null value.
            buffer.writeNullable(value.currentConditionalInstruction) { DisassemblyViewConditionalInstruction.write(ctx, buffer, it) }
            buffer.writeList(value.registers) { v -> DisassemblyViewRegisterOfInterest.write(ctx, buffer, v) }
            buffer.writeList(value.memoryAccesses) { v -> DisassemblyViewMemoryAccessOfInterest.write(ctx, buffer, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the four fields in declaration order, with each nested value printed through its
        // own print.
        printer.println("CollectDisassemblyViewValuesOfInterestResult (")
        printer.indent {
            print("currentLineNumber = "); currentLineNumber.print(printer); println()
            print("currentConditionalInstruction = "); currentConditionalInstruction.print(printer); println()
            print("registers = "); registers.print(printer); println()
            print("memoryAccesses = "); memoryAccesses.print(printer); println()
        }
        printer.print(")")
    }
}
