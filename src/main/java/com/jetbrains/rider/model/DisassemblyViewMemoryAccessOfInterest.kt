/*
 * Bundles a DisassemblyViewMemoryAccess with an operand size and a line number, and serializes
 * them in that order. The nested access is written inline through its own marshaller with no null
 * marker, since its type is non-null. The size follows as an enum and the line as an Int. read
 * mirrors write step for step, and print nests the access's printout inside this one.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Memory the current instruction accesses, its size, and the disassembly line it is shown on.
 */
data class DisassemblyViewMemoryAccessOfInterest (
    val memoryAccess: DisassemblyViewMemoryAccess,
    val operandSize: DisassemblyViewOperandSizes,
    val lineNumber: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<DisassemblyViewMemoryAccessOfInterest> {
        override val _type: KClass<DisassemblyViewMemoryAccessOfInterest> = DisassemblyViewMemoryAccessOfInterest::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(5729905302485727685L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DisassemblyViewMemoryAccessOfInterest  {
            // Reads the whole nested access first, so everything after it depends on that
            // marshaller consuming exactly what its write produced.
            val memoryAccess = DisassemblyViewMemoryAccess.read(ctx, buffer)
            // Rebuilt from its ordinal, so the constant order of DisassemblyViewOperandSizes is
            // part of the format.
            val operandSize = buffer.readEnum<DisassemblyViewOperandSizes>()
            // lineNumber is taken as sent, with no base or range applied here.
            val lineNumber = buffer.readInt()
            return DisassemblyViewMemoryAccessOfInterest(memoryAccess, operandSize, lineNumber)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DisassemblyViewMemoryAccessOfInterest)  {
            // The write order (access, size, line) is the layout read expects.
            DisassemblyViewMemoryAccess.write(ctx, buffer, value.memoryAccess)
            buffer.writeEnum(value.operandSize)
            buffer.writeInt(value.lineNumber)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DisassemblyViewMemoryAccessOfInterest (")
        printer.indent {
            print("memoryAccess = "); memoryAccess.print(printer); println()
            print("operandSize = "); operandSize.print(printer); println()
            print("lineNumber = "); lineNumber.print(printer); println()
        }
        printer.print(")")
    }
}
