/*
 * Wraps a register name string and moves it over the rd protocol as that single string. Other
 * classes in this package embed it, either directly or behind a nullable marker, through this
 * companion's read and write.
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
 * A register an instruction names.
 */
data class DisassemblyViewRegister (
    val name: String
) : IPrintable {
    //companion

    companion object : IMarshaller<DisassemblyViewRegister> {
        override val _type: KClass<DisassemblyViewRegister> = DisassemblyViewRegister::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(-8622283660449058605L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DisassemblyViewRegister  {
            // The name is taken as sent; nothing limits it to known register names, and an empty
            // string is kept.
            val name = buffer.readString()
            return DisassemblyViewRegister(name)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DisassemblyViewRegister)  {
            buffer.writeString(value.name)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DisassemblyViewRegister (")
        printer.indent {
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
}
