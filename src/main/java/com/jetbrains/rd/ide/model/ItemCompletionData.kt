/*
 * Carries a completion item together with a character across the wire; the companion marshaller
 * reads and writes both in one fixed order.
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
 * The item chosen in a lookup and the character that chose it.
 */
data class ItemCompletionData (
    val item: CompletionItem,
    val completionChar: Char
) : IPrintable {
    //companion

    companion object : IMarshaller<ItemCompletionData> {
        override val _type: KClass<ItemCompletionData> = ItemCompletionData::class
        override val id: RdId get() = RdId(-8369282563031042593L)

        /**
         * Reads the item first through CompletionItem's own marshaller and then the character, the
         * same order that write uses.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ItemCompletionData  {
            val item = CompletionItem.read(ctx, buffer)
            val completionChar = buffer.readInt().toChar()
            return ItemCompletionData(item, completionChar)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ItemCompletionData)  {
            CompletionItem.write(ctx, buffer, value.item)
            // The character travels as the Int of its UTF-16 code: '.' goes out as 46, and
            // readInt().toChar() on the other end turns 46 back into '.'.
            buffer.writeInt(value.completionChar.code)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ItemCompletionData (")
        printer.indent {
            print("item = "); item.print(printer); println()
            print("completionChar = "); completionChar.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Prints through a single-line PrettyPrinter, so toString gives the same text as print without
     * the line breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
