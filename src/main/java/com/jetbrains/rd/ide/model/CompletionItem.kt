/*
 * Holds one completion item and moves it across the protocol through its companion marshaller,
 * which writes id, lookupString and filterMask in that order and reads them back the same way.
 * print lays the fields out for debugging, and toString gives the same on one line.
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
 * A completion item the backend offers: its id in the session, the text it inserts and the
 * bits of the filter kinds it belongs to.
 */
data class CompletionItem (
    val id: Int,
    val lookupString: String,
    val filterMask: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<CompletionItem> {
        override val _type: KClass<CompletionItem> = CompletionItem::class
        override val id: RdId get() = RdId(-8937754261806294479L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionItem  {
            // This id is the item's id within its session, not the RdId of the marshaller.
            val id = buffer.readInt()
            val lookupString = buffer.readString()
            // filterMask is an Int of bits, one per filter kind, each matching a
            // FilterKindInfo.kind. An item in the kinds with bits 1 and 4 has mask 5, and a mask
            // of 0 puts it in none.
            val filterMask = buffer.readInt()
            return CompletionItem(id, lookupString, filterMask)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionItem)  {
            buffer.writeInt(value.id)
            buffer.writeString(value.lookupString)
            buffer.writeInt(value.filterMask)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionItem (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("lookupString = "); lookupString.print(printer); println()
            print("filterMask = "); filterMask.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
