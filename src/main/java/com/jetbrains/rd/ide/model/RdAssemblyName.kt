/*
 * Carries one assembly's full name as a single string, which the companion marshaller writes and
 * reads without a null flag.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The identity of a .NET assembly as the frontend reports it to the backend: its full name.
 */
data class RdAssemblyName (
    val fullName: String
) : IPrintable {
    //companion

    companion object : IMarshaller<RdAssemblyName> {
        override val _type: KClass<RdAssemblyName> = RdAssemblyName::class
        override val id: RdId get() = RdId(100442833709071429L)

        /**
         * Reads back the one string that write puts, with no presence flag, so fullName cannot
         * arrive as null.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAssemblyName  {
            val fullName = buffer.readString()
            return RdAssemblyName(fullName)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAssemblyName)  {
            buffer.writeString(value.fullName)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the name on indented lines; with no toString override here, the data class
        // supplies its own toString.
        printer.println("RdAssemblyName (")
        printer.indent {
            print("fullName = "); fullName.print(printer); println()
        }
        printer.print(")")
    }
}
