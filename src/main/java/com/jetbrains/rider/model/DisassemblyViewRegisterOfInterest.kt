/*
 * Pairs a DisassemblyViewRegister with a line number. The register is serialized first, inline
 * through its own marshaller, and the line follows as an Int. The register has no null marker
 * because its type is non-null. Equality covers both fields.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A register the current instruction reads, and the disassembly line it is shown on.
 */
data class DisassemblyViewRegisterOfInterest (
    val register: DisassemblyViewRegister,
    val lineNumber: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<DisassemblyViewRegisterOfInterest> {
        override val _type: KClass<DisassemblyViewRegisterOfInterest> = DisassemblyViewRegisterOfInterest::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(1440530349523806572L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DisassemblyViewRegisterOfInterest  {
            // Delegates to the register's marshaller, which consumes only its name string.
            val register = DisassemblyViewRegister.read(ctx, buffer)
            // Read after the register to match write's order; the value is taken as sent, with no
            // check.
            val lineNumber = buffer.readInt()
            return DisassemblyViewRegisterOfInterest(register, lineNumber)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DisassemblyViewRegisterOfInterest)  {
            DisassemblyViewRegister.write(ctx, buffer, value.register)
            buffer.writeInt(value.lineNumber)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DisassemblyViewRegisterOfInterest (")
        printer.indent {
            // The register prints as its own nested block inside this one.
            print("register = "); register.print(printer); println()
            print("lineNumber = "); lineNumber.print(printer); println()
        }
        printer.print(")")
    }
}
