/*
 * Carries one context expression over the rd protocol: its text, a kind enum and a list of usages.
 * The companion marshaller writes the three fields in declaration order and reads them back in the
 * same order, so read and write must change together. Each usage is delegated item by item to
 * CppContextExpressionUsage's own marshaller. print renders the same fields through a
 * PrettyPrinter, and equality comes from the data class over all three fields.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * An expression near the stopped position, what it names, and where it is used.
 */
data class CppContextExpressionInfo (
    val expression: String,
    val kind: CppContextExpressionKindModel,
    val usages: List<CppContextExpressionUsage>
) : IPrintable {
    //companion

    companion object : IMarshaller<CppContextExpressionInfo> {
        /**
         * Ties this marshaller to the class it handles, so serializers can look it up by type.
         */
        override val _type: KClass<CppContextExpressionInfo> = CppContextExpressionInfo::class
        /**
         * A fixed identifier for this type on the wire; both sides must agree on it, and a new
         * RdId is built each time the property is read.
         */
        override val id: RdId get() = RdId(704731515147749142L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CppContextExpressionInfo  {
            val expression = buffer.readString()
            // readEnum maps the written ordinal back to a constant, so reordering
            // CppContextExpressionKindModel changes what existing data means.
            val kind = buffer.readEnum<CppContextExpressionKindModel>()
            // readList reads a count, then that many usages, each through
            // CppContextExpressionUsage.read with the same ctx.
            val usages = buffer.readList { CppContextExpressionUsage.read(ctx, buffer) }
            return CppContextExpressionInfo(expression, kind, usages)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CppContextExpressionInfo)  {
            buffer.writeString(value.expression)
            buffer.writeEnum(value.kind)
            // Writes the count, then each usage in list order, which is the layout read expects.
            buffer.writeList(value.usages) { v -> CppContextExpressionUsage.write(ctx, buffer, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppContextExpressionInfo (")
        // Inside indent, print and println are the printer's own, so each field line sits one
        // level beneath the header.
        printer.indent {
            print("expression = "); expression.print(printer); println()
            print("kind = "); kind.print(printer); println()
            print("usages = "); usages.print(printer); println()
        }
        printer.print(")")
    }
}
