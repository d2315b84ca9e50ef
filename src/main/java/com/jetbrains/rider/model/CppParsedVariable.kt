/*
 * Wraps a CppParsedVariableAttributes and adds nothing of its own to the wire. Its marshaller
 * hands the buffer straight to the attributes' marshaller in both directions, so a serialized
 * CppParsedVariable is byte-for-byte its attributes. print nests the attributes' printout one
 * level in.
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
 * A variable a parsed source file declares: a parameter or a local of a function.
 */
data class CppParsedVariable (
    val attributes: CppParsedVariableAttributes
) : IPrintable {
    //companion

    companion object : IMarshaller<CppParsedVariable> {
        override val _type: KClass<CppParsedVariable> = CppParsedVariable::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(-4384401646213759219L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CppParsedVariable  {
            // No marker or framing precedes the attributes, so read and write stay symmetric only
            // while both simply delegate.
            val attributes = CppParsedVariableAttributes.read(ctx, buffer)
            return CppParsedVariable(attributes)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CppParsedVariable)  {
            CppParsedVariableAttributes.write(ctx, buffer, value.attributes)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppParsedVariable (")
        printer.indent {
            print("attributes = "); attributes.print(printer); println()
        }
        printer.print(")")
    }
}
