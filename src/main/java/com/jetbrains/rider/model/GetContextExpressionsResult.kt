/*
 * Wraps a list of CppContextExpressionInfo and serializes it as a count followed by each item
 * through that class's marshaller. The list cannot be null. An empty list is written as a count of
 * zero and reads back as an empty list.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The context expressions the backend found.
 */
data class GetContextExpressionsResult (
    val expressions: List<CppContextExpressionInfo>
) : IPrintable {
    //companion

    companion object : IMarshaller<GetContextExpressionsResult> {
        override val _type: KClass<GetContextExpressionsResult> = GetContextExpressionsResult::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(-3511208566849158390L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GetContextExpressionsResult  {
            // Each expression is read with the same ctx, in the order it was written.
            val expressions = buffer.readList { CppContextExpressionInfo.read(ctx, buffer) }
            return GetContextExpressionsResult(expressions)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GetContextExpressionsResult)  {
            // Writes the count first, then each expression in list order, which is the layout read
            // expects.
            buffer.writeList(value.expressions) { v -> CppContextExpressionInfo.write(ctx, buffer, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GetContextExpressionsResult (")
        printer.indent {
            print("expressions = "); expressions.print(printer); println()
        }
        printer.print(")")
    }
}
