/*
 * Moves a conditional instruction's kind, name and satisfied flag over the rd protocol. The
 * companion marshaller writes the kind as an enum, then the name string, then the flag. read takes
 * them back in that exact order, so a change to one method needs the same change in the other. The
 * data class compares all three fields, and print lists them in that same order.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The current instruction when it depends on the flags, and whether its condition holds.
 */
data class DisassemblyViewConditionalInstruction (
    val kind: DisassemblyViewConditionalInstructionKind,
    val instructionName: String,
    val satisfied: Boolean
) : IPrintable {
    //companion

    companion object : IMarshaller<DisassemblyViewConditionalInstruction> {
        override val _type: KClass<DisassemblyViewConditionalInstruction> = DisassemblyViewConditionalInstruction::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(381282419020311609L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DisassemblyViewConditionalInstruction  {
            // The kind is rebuilt from its ordinal, so the constant order in
            // DisassemblyViewConditionalInstructionKind is part of the wire format.
            val kind = buffer.readEnum<DisassemblyViewConditionalInstructionKind>()
            val instructionName = buffer.readString()
            // Read last because write puts the flag last.
            val satisfied = buffer.readBool()
            return DisassemblyViewConditionalInstruction(kind, instructionName, satisfied)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DisassemblyViewConditionalInstruction)  {
            // The field order here (kind, name, flag) is the layout read depends on.
            buffer.writeEnum(value.kind)
            buffer.writeString(value.instructionName)
            buffer.writeBool(value.satisfied)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DisassemblyViewConditionalInstruction (")
        // Each field gets its own indented line inside the printer's indent block.
        printer.indent {
            print("kind = "); kind.print(printer); println()
            print("instructionName = "); instructionName.print(printer); println()
            print("satisfied = "); satisfied.print(printer); println()
        }
        printer.print(")")
    }
}
