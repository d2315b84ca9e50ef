/*
 * Pairs an optional variable name with its CppParsedSourcePosition and serializes them in that
 * order. The name goes through readNullable and writeNullable, so a presence marker precedes it.
 * The position follows through CppParsedSourcePosition's own marshaller. read must consume the
 * fields in exactly the order write emits them.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A parsed variable's name (null for an unnamed parameter) and where it is declared.
 */
data class CppParsedVariableAttributes (
    val name: String?,
    val sourcePosition: CppParsedSourcePosition
) : IPrintable {
    //companion

    companion object : IMarshaller<CppParsedVariableAttributes> {
        override val _type: KClass<CppParsedVariableAttributes> = CppParsedVariableAttributes::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(-2673271033524735191L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CppParsedVariableAttributes  {
            // A null name comes back as null, while an empty string is a present value and stays
            // distinct from null.
            val name = buffer.readNullable { buffer.readString() }
            val sourcePosition = CppParsedSourcePosition.read(ctx, buffer)
            return CppParsedVariableAttributes(name, sourcePosition)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CppParsedVariableAttributes)  {
            // `it` is the non-null name; for null the block is skipped and only the marker is
            // written.
            buffer.writeNullable(value.name) { buffer.writeString(it) }
            // Written after the name because read takes the position second.
            CppParsedSourcePosition.write(ctx, buffer, value.sourcePosition)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppParsedVariableAttributes (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("sourcePosition = "); sourcePosition.print(printer); println()
        }
        printer.print(")")
    }
}
