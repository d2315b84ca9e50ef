/*
 * Wraps an ordered list of RdDelta values. The companion writes the list with writeList, each
 * element through RdDelta's marshaller, and read rebuilds it with readList in the same order.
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
 * The changes of the file system one refresh (or one change outside a refresh) found, in order.
 */
data class RdDeltaBatch (
    val deltas: List<RdDelta>
) : IPrintable {
    //companion

    companion object : IMarshaller<RdDeltaBatch> {
        override val _type: KClass<RdDeltaBatch> = RdDeltaBatch::class
        override val id: RdId get() = RdId(-1830391522164335913L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDeltaBatch  {
            // An empty batch is valid: it is written as an empty list and read back as one.
            val deltas = buffer.readList { RdDelta.read(ctx, buffer) }
            return RdDeltaBatch(deltas)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDeltaBatch)  {
            // Each element is written inside the lambda with the same ctx and buffer, so the
            // deltas sit back to back in list order.
            buffer.writeList(value.deltas) { v -> RdDelta.write(ctx, buffer, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDeltaBatch (")
        printer.indent {
            print("deltas = "); deltas.print(printer); println()
        }
        printer.print(")")
    }
}
