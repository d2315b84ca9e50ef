/*
 * Holds the ordered spans that make up an item's presented name, with a companion marshaller that
 * writes and reads the spans as a list through CompletionPresentationSpan's marshaller. The spans
 * are shown in list order, so read keeps them in the order they were written.
 */
package com.jetbrains.rd.ide.model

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
 * A completion item's presented name: its spans, in order.
 */
data class CompletionPresentationModel (
    val parts: List<CompletionPresentationSpan>
) : IPrintable {
    //companion

    companion object : IMarshaller<CompletionPresentationModel> {
        override val _type: KClass<CompletionPresentationModel> = CompletionPresentationModel::class
        override val id: RdId get() = RdId(1418361463392224970L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionPresentationModel  {
            // An empty list reads back as an empty list, not as null; this list type has no null
            // case.
            val parts = buffer.readList { CompletionPresentationSpan.read(ctx, buffer) }
            return CompletionPresentationModel(parts)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionPresentationModel)  {
            buffer.writeList(value.parts) { v -> CompletionPresentationSpan.write(ctx, buffer, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionPresentationModel (")
        printer.indent {
            // Prints the spans with the list printer. The generated data class toString, not this
            // method, is used when the value is turned into a string.
            print("parts = "); parts.print(printer); println()
        }
        printer.print(")")
    }
}
